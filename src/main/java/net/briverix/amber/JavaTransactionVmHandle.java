package net.briverix.amber;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The purse entries of one type (PurseDetail JSON), read page by page; once all are in, the
 * observer gets them as one change over the whole list.
 */
public class JavaTransactionVmHandle extends TransactionVmHandle {

    private JavaBalanceModule mModule;
    private TransactionDetailType mType;
    private TransactionVmObserver mObserver;

    JavaTransactionVmHandle(JavaBalanceModule module, TransactionDetailType type) {
        mModule = module;
        mType = type;
    }

    @Override
    public void start(TransactionVmObserver observer) {
        mObserver = observer;
        fetch(0, new ArrayList<TransactionModel>());
    }

    @Override
    public void stop() {
        mObserver = null;
    }

    @Override
    public void refresh(int id) {
        throw new UnsupportedOperationException();
    }

    private void fetch(int cursor, final ArrayList<TransactionModel> transactions) {
        mModule.get("/account/v5/purse/details?type=" + typeName() + "&nextCursor=" + cursor,
                new JavaBalanceModule.Answer() {
                    @Override
                    void onJson(JsonObject json) {
                        for (JsonElement element : json.getAsJsonArray("items")) {
                            JsonObject item = element.getAsJsonObject();
                            transactions.add(new TransactionModel(
                                    item.get("title").getAsString(),
                                    mModule.util().dateFromIso8601(item.get("createdAt").getAsString()),
                                    "finished".equals(item.get("status").getAsString()),
                                    item.get("fee").getAsFloat()));
                        }
                        int next = json.get("nextCursor").getAsInt();
                        if (next != -1) {
                            fetch(next, transactions);
                            return;
                        }
                        mModule.post(new AsyncTask() {
                            @Override
                            public void execute() {
                                if (mObserver != null) {
                                    ArrayList<ListChange> changes = new ArrayList<ListChange>();
                                    changes.add(new ListChange(0, transactions.size()));
                                    mObserver.onUpdate(changes, new JavaTransactionDetailVm(transactions));
                                }
                            }
                        });
                    }
                });
    }

    private String typeName() {
        switch (mType) {
            case INCOME:
                return "income";
            case EXPENDITURE:
                return "expend";
            default:
                return "withdrawal";
        }
    }
}
