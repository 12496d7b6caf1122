package net.briverix.amber;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The user's bank cards (BankCards JSON); each start or refresh hands the observer the list.
 */
public class JavaBankCardVmHandle extends BankCardVmHandle {

    private JavaBalanceModule mModule;
    private BankCardVmObserver mObserver;

    JavaBankCardVmHandle(JavaBalanceModule module) {
        mModule = module;
    }

    @Override
    public void start(BankCardVmObserver observer) {
        mObserver = observer;
        refresh();
    }

    @Override
    public void stop() {
        mObserver = null;
    }

    @Override
    public void refresh() {
        mModule.get("/account/v5/purse/bankcards", new JavaBalanceModule.Answer() {
            @Override
            void onJson(JsonObject json) {
                final ArrayList<BankCardModel> cards = new ArrayList<BankCardModel>();
                for (JsonElement element : json.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    cards.add(new BankCardModel(item.get("ID").getAsInt(), item.get("bank").getAsString(),
                            item.get("number").getAsString(), item.get("name").getAsString()));
                }
                mModule.post(new AsyncTask() {
                    @Override
                    public void execute() {
                        if (mObserver != null) {
                            ArrayList<ListChange> changes = new ArrayList<ListChange>();
                            changes.add(new ListChange(0, cards.size()));
                            mObserver.onUpdate(changes, new JavaBankCardVm(cards));
                        }
                    }
                });
            }
        });
    }
}
