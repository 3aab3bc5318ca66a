/*
 * Answers GET requests with a JSON object of three strings taken from the store configuration:
 * store name, store number and a language tag built from the configured locale. Nothing is cached;
 * each call reads the configuration again.
 */
package oracle.retail.xenvironment.webui.orest;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.config.XenvConfig;

import org.springframework.stereotype.Component;

/**
 * StoreInfoResource -- yields information about the store as required by a REST client
 */
@Path("/storeinfo")
@Component
public class StoreInfoResource {
    public static final String URI = "/storeinfo";
    private static final String STORE_NAME = "storeName";
    private static final String STORE_NUMBER = "storeNumber";
    private static final String STORE_LANG = "storeLang";
    @Inject
    private XenvConfig _xenvConfig;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getStoreInfo() {
        Map<String, String> storeInfoMap = new HashMap<>();

        storeInfoMap.put(STORE_NAME, _xenvConfig.getStoreName());
        storeInfoMap.put(STORE_NUMBER, _xenvConfig.getStoreNumber());

        // Joins language and country with a hyphen, so locale en_US gives en-US; a locale with no
        // country yields en followed by a trailing hyphen.
        String lang = _xenvConfig.getLocale().getLanguage() + "-" + _xenvConfig.getLocale().getCountry();
        storeInfoMap.put(STORE_LANG, lang);

        // The map becomes the 200 entity and is written as JSON, as @Produces declares, under the
        // three keys above.
        return Response.ok(storeInfoMap).build();
    }

}
