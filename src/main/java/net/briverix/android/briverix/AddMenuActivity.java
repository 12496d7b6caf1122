package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briverix.android.briverix.model.Banquent.BanquentMenu;
import com.briverix.android.briverix.model.Banquent.MenuCategory;
import com.briverix.android.briverix.network.Cache;
import com.briverix.android.util.functional.LambdaExpression;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Writes the dishes of one menu category: the category is chosen among the dish categories of the
 * startup data, the dishes are written one a line. "edit_category_menu" prefills it; finishing
 * returns it as "category_menu".
 */
@ContentView(R.layout.activity_add_menu)
public class AddMenuActivity extends BaseActivity {

    @ViewInject(R.id.add_menu_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.add_menu_category_spinner)
    private Spinner mCategorySpinner;
    @ViewInject(R.id.add_menu_dishes_editor)
    private EditText mDishesEditor;

    private ArrayList<MenuCategory> mCategories = new ArrayList<MenuCategory>();
    private BanquentMenu mEditMenu;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_menu_title);
        mEditMenu = (BanquentMenu) mIntent.getSerializableExtra("edit_category_menu");
        if (mEditMenu != null) {
            StringBuilder dishes = new StringBuilder();
            for (String dish : mEditMenu.getDishes()) {
                if (dishes.length() > 0) {
                    dishes.append('\n');
                }
                dishes.append(dish);
            }
            mDishesEditor.setText(dishes);
        }
        if (Cache.INSTANCE.initialization != null) {
            showCategories();
        } else {
            Cache.INSTANCE.initialization(new LambdaExpression() {
                @Override
                public void action() {
                    if (Cache.INSTANCE.initialization != null) {
                        showCategories();
                    }
                }
            });
        }
    }

    private void showCategories() {
        mCategories = Cache.INSTANCE.initialization.getDishCategories();
        ArrayList<String> names = new ArrayList<String>();
        int selected = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            names.add(mCategories.get(i).getName());
            if (mEditMenu != null && mEditMenu.getCategoryID().equals(mCategories.get(i).getId())) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(adapter);
        mCategorySpinner.setSelection(selected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_finish) {
            ArrayList<String> dishes = new ArrayList<String>();
            for (String line : mDishesEditor.getText().toString().split("\n")) {
                if (!line.trim().isEmpty()) {
                    dishes.add(line.trim());
                }
            }
            if (mCategories.isEmpty() || dishes.isEmpty()) {
                Toast.makeText(mContext, R.string.add_menu_empty, Toast.LENGTH_SHORT).show();
                return true;
            }
            MenuCategory category = mCategories.get(mCategorySpinner.getSelectedItemPosition());
            Intent intent = new Intent();
            intent.putExtra("category_menu", new BanquentMenu(category.getId(), category.getName(), dishes));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
