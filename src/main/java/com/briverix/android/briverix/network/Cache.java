package com.briverix.android.briverix.network;

import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.model.Initialization;
import com.briverix.android.briverix.model.InitializationBundle;
import com.briverix.android.util.functional.LambdaExpression;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Startup data shared by the screens: the initialization payload, null until loaded, and the
 * open cities with their categories, types, filters and CBDs.
 */
public enum Cache {
    INSTANCE;

    public Initialization initialization;

    public List<Cities.City> cityList = new ArrayList<Cities.City>();

    /**
     * Loads the initialization payload, then the city list, and calls onLoaded once both are
     * answered. A failed load leaves what was there before; onLoaded is called all the same.
     */
    public void initialization(final LambdaExpression onLoaded) {
        final IRouterBanquent service = Router.getInstance().getBanquentService();
        service.initialization(new Callback<InitializationBundle>() {
            @Override
            public void success(InitializationBundle bundle, Response response) {
                initialization = bundle.item;
                loadCities(service, onLoaded);
            }

            @Override
            public void failure(RetrofitError error) {
                loadCities(service, onLoaded);
            }
        });
    }

    private void loadCities(IRouterBanquent service, final LambdaExpression onLoaded) {
        service.cities(new Callback<Cities>() {
            @Override
            public void success(Cities cities, Response response) {
                cityList = cities.getCityList();
                onLoaded.action();
            }

            @Override
            public void failure(RetrofitError error) {
                onLoaded.action();
            }
        });
    }
}
