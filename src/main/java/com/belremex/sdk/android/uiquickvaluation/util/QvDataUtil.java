package com.belremex.sdk.android.uiquickvaluation.util;

import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.appconfig.qv.QvConfiguration;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The quick-valuation configuration of the current claim (app config QCKVAL_MOB_CONFIG), kept in
 * the data service's persistence under a key of the claim's image collection.
 */
public class QvDataUtil {
    /**
     * Followed by the image collection key, so each claim keeps its own configuration.
     */
    private static final String QV_CONFIGURATION_KEY = "qvConfiguration:";

    private QvDataUtil() {
    }

    /**
     * Null when none was saved for the current claim.
     */
    public static QvConfiguration getQvConfiguration(DataService dataService) {
        // Saving and reading have to happen under the same image collection key, that of the
        // current claim.
        return dataService.getPersistenceService().find(key(), QvConfiguration.class);
    }

    public static void saveQvConfigs(DataService dataService, QvConfiguration configuration) {
        dataService.getPersistenceService().save(key(), configuration);
    }

    private static String key() {
        return QV_CONFIGURATION_KEY + RunTimeVariableProvider.getImageCollectionKey();
    }
}
