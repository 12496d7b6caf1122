package net.briverix.android.briverix;

import com.lidroid.xutils.view.annotation.ContentView;

import java.io.Serializable;

/**
 * EditBanquetActivity for an exclusive banquet: its steps open
 * EditExclusiveBanquetPropertiesActivity.
 */
@ContentView(R.layout.activity_edit_banquet)
public class EditExclusiveBanquetActivity extends EditBanquetActivity {

    @Override
    protected Class<?> editorClass() {
        return EditExclusiveBanquetPropertiesActivity.class;
    }

    @Override
    protected Serializable editItem(int position) {
        return EditExclusiveBanquetPropertiesActivity.EditItem.values()[position];
    }

    @Override
    protected int titlesRes() {
        return R.array.edit_exclusive_banquet_properties_title;
    }

    @Override
    protected int unCompleteCount() {
        return mBanquet.getUnCompleteExclusiveBansInfoCount();
    }
}
