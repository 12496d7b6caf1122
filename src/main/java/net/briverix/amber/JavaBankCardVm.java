package net.briverix.amber;

import java.util.List;

public class JavaBankCardVm extends BankCardVm {

    private List<BankCardModel> mCards;

    JavaBankCardVm(List<BankCardModel> cards) {
        mCards = cards;
    }

    @Override
    public int count() {
        return mCards.size();
    }

    @Override
    public BankCardModel get(int index) {
        return mCards.get(index);
    }
}
