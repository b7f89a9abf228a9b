/*
 * Parses a JSON configuration document into an immutable Reference, then combines it with the
 * caller's input Configuration to produce a new Configuration. Reference.valueOf reads the
 * "reference" object and asks each nested type's static valueOf to resolve its id against the
 * matching top-level array of the same root JSON. Those lookups return null rather than propagate
 * a JSONException when data is missing. toConfiguration picks the agent, attendee or guest
 * settings by the input role and copies them into a Configuration.Builder, together with the
 * routing mask and value from acdMask and acdValue. The nested value types implement Parcelable,
 * and each writes and reads its fields in one fixed order.
 */
package com.lanmezo.universal.internal.api.reference;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmezo.universal.consent.Consent;
import com.lanmezo.universal.internal.api.Presence;
import com.lanmezo.universal.internal.model.PropositionTemplate;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.model.SavePicture;
import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.model.Recording;
import com.lanmezo.universal.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.midanex.sdk.VideoModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable result of parsing one configuration document. Only valueOf calls the private
 * constructor, which sets every field once. Any of usecase, provider, product, location, language
 * or customizations may be null when the document lacks or malformats that part. toConfiguration
 * and the acd methods check each of them before use.
 */
@SuppressWarnings("WeakerAccess")
public final class Reference {

    /**
     * Parses raw as JSON and builds a Reference for uri. The root must contain a "reference"
     * object with a string "id"; otherwise the JSONException propagates to the caller. Every other
     * part is resolved by its own valueOf against the same root, which gives null for that part
     * instead of failing the whole parse. For example, a reference naming a product id absent from
     * "products" still parses, with product left null and no product bit in acdMask.
     */
    @NonNull
    public static Reference valueOf(@NonNull String uri,
                                    @NonNull String raw) throws Exception {
        JSONObject json = new JSONObject(raw);
        JSONObject reference = json.getJSONObject("reference");
        String id = reference.getString("id");
        Usecase usecase = Usecase.valueOf(json, reference);
        Provider provider = Provider.valueOf(json, reference);
        Product product = Product.valueOf(json, reference);
        Location location = Location.valueOf(json, reference);
        Language language = Language.valueOf(json, reference);
        List<Reference.Customization> customizations = Customization.valuesOf(json, reference);
        return new Reference(uri, raw, id, usecase, provider, product, location, language, customizations);
    }

    private Reference(String uri,
                      String raw,
                      String id,
                      Usecase usecase,
                      Provider provider,
                      Product product,
                      Location location,
                      Language language,
                      List<Reference.Customization> customizations) {
        this.uri = uri;
        this.raw = raw;
        this.id = id;
        this.usecase = usecase;
        this.provider = provider;
        this.product = product;
        this.location = location;
        this.language = language;
        this.customizations = customizations;
    }

    /**
     * uri and raw are kept verbatim and handed to the builder as rawApi and rawJson. id is the
     * reference's own "id" string and is passed on as lanmezo.
     */
    final String uri;
    final String raw;
    final String id;
    final Usecase usecase;
    final Provider provider;
    final Product product;
    final Location location;
    final Language language;
    final List<Reference.Customization> customizations;

    /**
     * Builds a fresh Configuration from this reference, reading only role and pin from input;
     * nothing else of input is copied. The builder first receives the provider settings, the id
     * and the acd routing values. When a usecase exists, it then gets the mode and the media,
     * button, survey and OCR settings of the side chosen by role. Product, location, language, the
     * partner customization and finally the remote camera state follow. A setting whose source is
     * null, empty or not one of the listed values is not passed to the builder.
     */
    @NonNull
    public Configuration toConfiguration(@NonNull Configuration input) {

        Configuration.Builder builder = new Configuration.Builder();

        Input.Role role = input.role();
        // This object is filled only with the remote camera source near the end of the method and
        // is attached just before build.
        RemoteState remoteState = new RemoteState();
        builder.rawApi(uri);
        builder.rawJson(raw);

        // These two flags choose where settings are read from. A HOST reads usecase.agent. An
        // ATTENDEE reads usecase.attendee, but only when the usecase has one. Every other case
        // falls back to usecase.guest, including a null role and an ATTENDEE without attendee
        // data.
        boolean agent = role == Input.Role.HOST;
        boolean external = (role == Input.Role.ATTENDEE) && (usecase != null) && (usecase.attendee != null);

        // Host, appid and path are passed only when non-null, while reportChatContent is passed
        // whenever a provider exists. Provider.valueOf always sets host to the same constant, so a
        // provider built by it always sends host. path is null when the provider entry had neither
        // env nor hap_path.
        if (provider != null) {
            if (provider.host != null) {
                builder.host(provider.host);
            }
            if (provider.appid != null) {
                builder.appid(provider.appid);
            }
            if (provider.path != null) {
                builder.path(provider.path);
            }
            builder.reportChatContent(provider.reportChatContent);
        }

        // The id and both acd values are set even when product, location and language are all
        // null. In that case acdMask and acdValue both reduce to the Presence.ONLINE ordinal
        // alone.
        builder.lanmezo(id);
        builder.acdMask(acdMask());
        builder.acdValue(acdValue());
        if (usecase != null) {

            builder.usecase(usecase);

            builder.mobileAgent(usecase.isMobileAgent);

            builder.recording(usecase.recording);

            builder.savePicture(usecase.savePicture);

            // An attendee with attendee data always joins externally and skips the
            // call_distribution switch entirely. Its mode therefore depends neither on
            // usecase.mode nor on the pin.
            if (external) {
                builder.mode(Input.Mode.JOIN_EXTERNAL);
            } else {
                // usecase.mode holds the usecase's "call_distribution" integer. Only 0, 2, 3 and 4
                // set a mode; any other value, 1 included, leaves the mode unset on the builder.
                // Case 0 also fixes the uid to a constant string.
                switch (usecase.mode) {
                    case 0:
                        builder.mode(Input.Mode.ACD_EXTERNAL);
                        builder.uid("acd_external");
                        break;

                    case 2:
                        builder.mode(Input.Mode.SIX_DIGITS);
                        break;

                    // With distribution 3 the caller's input decides. A non-empty pin selects
                    // SIX_DIGITS. A null or empty pin selects PHONE, since TextUtils.isEmpty
                    // treats both alike.
                    case 3:
                        if (!TextUtils.isEmpty (input.pin())) {
                            builder.mode(Input.Mode.SIX_DIGITS);
                        } else  {
                            builder.mode(Input.Mode.PHONE);
                        }
                        break;

                    case 4:
                        // Distribution 4 splits on the mobile flag and the role. For a mobile
                        // HOST, agent-to-agent waits internally with a timeout of 60; otherwise
                        // the mode is INTERNAL. For a mobile GUEST, agent-to-agent is INTERNAL;
                        // otherwise it waits externally with a timeout of 60. A mobile usecase
                        // with any other non-null role matches no inner case and sets no mode. A
                        // non-mobile usecase or a null role gives PHONE. The null check on role is
                        // required because switching on a null enum throws NullPointerException.
                        if ((usecase.isMobileAgent) && (role != null)) {
                            switch (role) {
                                case HOST:
                                    if (usecase.isAgentToAgent) {
                                        builder.mode(Input.Mode.WAIT_INTERNAL);
                                        builder.timeout(60);
                                    } else {
                                        builder.mode(Input.Mode.INTERNAL);
                                    }
                                    break;

                                case GUEST:
                                    if (usecase.isAgentToAgent) {
                                        builder.mode(Input.Mode.INTERNAL);
                                    } else {
                                        builder.mode(Input.Mode.WAIT_EXTERNAL);
                                        builder.timeout(60);
                                    }
                                    break;
                            }

                        } else {
                            builder.mode(Input.Mode.PHONE);
                        }
                        break;

                    default:
                        break;
                }
            }

            // Picks the chosen side's profile string. Only "sd" and "md" map to a profile, so an
            // empty string from a missing key, or any other value, sends nothing. The null check
            // is needed because a switch on a null String throws.
            String videoProfile = agent ? usecase.agent.videoProfile : external ? usecase.attendee.videoProfile : usecase.guest.videoProfile;
            if (videoProfile != null) {
                switch (videoProfile) {

                    case "sd":
                        builder.videoProfile(Input.VideoProfile.SD);
                        break;

                    case "md":
                        builder.videoProfile(Input.VideoProfile.MD);
                        break;
                }
            }

            // For the agent and the guest, this string came from the capture keys
            // "agent_video_capture" and "mobile_video_capture". For the attendee it came from
            // "attendee_mobile_video_capture". Only "front", "no" and "rear" are recognised.
            String videoOut = agent ? usecase.agent.videoOut : external ? usecase.attendee.videoOut : usecase.guest.videoOut;
            if (videoOut != null) {
                switch (videoOut) {

                    case "front":
                        builder.videoOut(Input.VideoOut.FRONT);
                        break;

                    case "no":
                        builder.videoOut(Input.VideoOut.NO);
                        break;

                    case "rear":
                        builder.videoOut(Input.VideoOut.REAR);
                        break;
                }
            }

            // The startup value was read with optInt defaulting to -1, so a missing key falls
            // through both cases and sends nothing. Only 0 and 1 become FALSE and TRUE. Its source
            // is the chosen side's camera key; for example, "customer_camera": 1 for a guest gives
            // videoOutStartup TRUE.
            switch (agent ? usecase.agent.videoOutStartup : external ? usecase.attendee.videoOutStartup : usecase.guest.videoOutStartup) {

                case 0:
                    builder.videoOutStartup(Boolean.FALSE);
                    break;

                case 1:
                    builder.videoOutStartup(Boolean.TRUE);
                    break;
            }

            // Attendee carries no pointer field, so an attendee reads the guest's value here. The
            // same fallback applies to survey and videoOutWhilePicture below. -1, or any value
            // other than 0 and 1, sends nothing.
            switch (agent ? usecase.agent.videoPointerOut : usecase.guest.videoPointerOut) {

                case 0:
                    builder.videoOutPointer(Boolean.FALSE);
                    break;

                case 1:
                    builder.videoOutPointer(Boolean.TRUE);
                    break;
            }

            switch (agent ? usecase.agent.mute : external ? usecase.attendee.mute : usecase.guest.mute) {

                case 0:
                    builder.mute(Boolean.FALSE);
                    break;

                case 1:
                    builder.mute(Boolean.TRUE);
                    break;
            }

            // Local buttons come from the chosen side's encoded bar string, built by findButtons.
            // Remote buttons exist only on Agent and are sent only for a HOST.
            builder.buttons(agent ? usecase.agent.buttonsLocal : external ? usecase.attendee.buttonsLocal : usecase.guest.buttonsLocal);
            if (agent) {
                builder.buttonsRemote(usecase.agent.buttonsRemote);
            }

            // sharedUrl was read with optString, so a missing key is an empty string and is
            // skipped here rather than sent.
            if (!TextUtils.isEmpty(usecase.sharedUrl)) {
                builder.sharedUrl(usecase.sharedUrl);
            }

            builder.survey(agent ? usecase.agent.survey : usecase.guest.survey);

            switch (agent ? usecase.agent.videoOutWhilePicture : usecase.guest.videoOutWhilePicture) {

                case 0:
                    builder.videoOutWhilePicture(Boolean.FALSE);
                    break;

                case 1:
                    builder.videoOutWhilePicture(Boolean.TRUE);
                    break;
            }

            // Both OCR values are sent unconditionally. When their keys were missing they are NaN,
            // because optDouble returns NaN for an absent key.
            builder.ocrRatio(usecase.ocrRatio);
            builder.ocrSafeArea(usecase.ocrSafeArea);
        }

        // Product, location and language objects are handed over whole, in addition to their bits
        // already folded into acdMask and acdValue.
        if (product != null) {
            builder.product(product);
        }

        if (location != null) {
            builder.location(location);
        }

        if (language != null) {
            builder.language(language);
        }

        // Only the customization named "attendee_acd_external" is used, and its value becomes the
        // partner; every other name is ignored. If several entries share that name, the builder is
        // called once for each, in list order.
        if ((customizations != null) && (!customizations.isEmpty())) {
            for (Reference.Customization customization : customizations) {
                switch (customization.name) {

                    case "attendee_acd_external":
                        builder.partner(customization.value);
                        break;
                }
            }
        }

        // Records the camera the other side will use. A HOST looks at the guest's video string;
        // everyone else, an attendee included, looks at the agent's. "front" maps to FRONT and
        // "rear" to BACK. "no", empty or missing leave remoteState without a camera source.
        if (usecase != null) {
            // the remote side's camera
            String remoteVideoOut = agent ? usecase.guest.videoOut : usecase.agent.videoOut;
            // Substituting an empty string for null keeps the string switch from throwing
            // NullPointerException.
            switch (remoteVideoOut != null ? remoteVideoOut : "") {

                case "front":
                    remoteState.cameraSource(VideoModule.CameraSource.FRONT);
                    break;

                case "rear":
                    remoteState.cameraSource(VideoModule.CameraSource.BACK);
                    break;
            }
        }

        builder.remoteState(remoteState);

        return builder.build();
    }

    /**
     * Builds the routing mask as a sum of separate parts. A product adds the bit at position
     * product.nb + 13. Any location adds the four bits 1 to 4. A language adds the bit at position
     * language.nb + 5. The Presence.ONLINE ordinal is always added. Example: product nb 2, a
     * location and language nb 1 give 32768 + 30 + 64 = 32862, plus the ordinal. A null part
     * contributes 0 and so takes no part in the mask.
     */
    public long acdMask() {
        long longProduct = product == null ? 0L : 1L << (product.nb + 13);
        long longLocation = location == null ? 0L : ((1L << 1) | (1L << 2) | (1L << 3) | (1L << 4));
        long longLanguage = language == null ? 0L : (1L << (language.nb + 5));
        // The same ordinal term is added in both acdMask and acdValue, so the presence part of the
        // mask and the value stays equal.
        long longPresence = Presence.ONLINE.ordinal();
        return longPresence + longLocation + longLanguage + longProduct;
    }

    /**
     * Builds the value matched against acdMask. The product and language bits are computed exactly
     * as in the mask. The location part is location.nb shifted left by one, which lands within
     * bits 1 to 4 when nb is below 16. Example: product nb 2, location nb 3 and language nb 1 give
     * 32768 + 6 + 64 = 32838, plus the Presence.ONLINE ordinal.
     */
    public long acdValue() {
        long longProduct = product == null ? 0L : 1L << (product.nb + 13);
        // location.nb is an int, so the shift is done in int arithmetic and the result is widened
        // to long. For example, nb 5 contributes 10.
        long longLocation = location == null ? 0L : (location.nb << 1);
        long longLanguage = language == null ? 0L : (1L << (language.nb + 5));
        long longPresence = Presence.ONLINE.ordinal();
        return longPresence + longLocation + longLanguage + longProduct;
    }

    /**
     * A location resolved from the document. id is the reference's location id, and nb is its
     * "location_number", which acdValue shifts into the location bits.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Location implements Parcelable {

        public Location(int id,
                        int nb) {
            this.id = id;
            this.nb = nb;
        }

        public final int id;
        public final int nb;

        // Reads the location id from the reference and returns the first entry of the root
        // "locations" array with the same "id". Returns null when the reference has no location,
        // the array is missing or no entry matches. It also returns null when an entry scanned
        // before the match lacks an integer "id", or the match lacks "location_number", because
        // the JSONException ends the scan.
        @Nullable
        public static Location valueOf(JSONObject json, JSONObject reference) {
            try {
                int locationId = reference.getInt("location");
                JSONArray locations = json.getJSONArray("locations");
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location = locations.getJSONObject(i);
                    if (locationId == location.getInt("id")) {
                        return new Location(locationId, location.getInt("location_number"));
                    }
                }

            } catch (JSONException e) {
                // -
            }

            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // Writes id, then nb; the Parcel constructor below must read them in the same order.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.nb);
        }

        // CREATOR uses this to rebuild an instance from a Parcel written by writeToParcel.
        protected Location(Parcel in) {
            this.id = in.readInt();
            this.nb = in.readInt();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {

            @Override
            public Location createFromParcel(Parcel source) {
                return new Location(source);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        @Override
        public String toString() {
            return "Location{" +
                    "id=" + id +
                    ", nb=" + nb +
                    '}';
        }
    }

    /**
     * A language resolved from the document, shaped like Location. nb is the "language_number",
     * which the acd methods turn into the bit at position nb + 5; for example, nb 0 gives 32.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Language implements Parcelable {

        public Language(int id,
                        int nb) {
            this.id = id;
            this.nb = nb;
        }

        public final int id;
        public final int nb;

        // Same lookup as Location.valueOf, using the "language" id and the root "languages" array.
        // It likewise returns null rather than throwing on a missing id, array, entry or number.
        @Nullable
        public static Language valueOf(JSONObject json, JSONObject reference) {
            try {
                int languageId = reference.getInt("language");
                JSONArray languages = json.getJSONArray("languages");
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject language = languages.getJSONObject(i);
                    if (languageId == language.getInt("id")) {
                        return new Language(languageId, language.getInt("language_number"));
                    }
                }

            } catch (JSONException e) {
                // -
            }

            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.nb);
        }

        protected Language(Parcel in) {
            this.id = in.readInt();
            this.nb = in.readInt();
        }

        public static final Creator<Language> CREATOR = new Creator<Language>() {

            @Override
            public Language createFromParcel(Parcel source) {
                return new Language(source);
            }

            @Override
            public Language[] newArray(int size) {
                return new Language[size];
            }
        };

        @Override
        public String toString() {
            return "Language{" +
                    "id=" + id +
                    ", nb=" + nb +
                    '}';
        }
    }

    /**
     * A product resolved from the document. nb is the "product_number", which the acd methods turn
     * into the bit at position nb + 13; for example, nb 0 gives 8192.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Product implements Parcelable {

        public Product(int id,
                       int nb) {
            this.id = id;
            this.nb = nb;
        }

        public final int id;
        public final int nb;

        // Matches the reference's "product" id against the root "products" array and keeps the
        // first match's "product_number". Any JSONException on the way gives null.
        @Nullable
        public static Product valueOf(JSONObject json, JSONObject reference) {
            try {
                int productId = reference.getInt("product");
                JSONArray products = json.getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (productId == product.getInt("id")) {
                        return new Product(productId, product.getInt("product_number"));
                    }
                }
            } catch (JSONException e) {
                // -
            }

            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.nb);
        }

        protected Product(Parcel in) {
            this.id = in.readInt();
            this.nb = in.readInt();
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {

            @Override
            public Product createFromParcel(Parcel source) {
                return new Product(source);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        @Override
        public String toString() {
            return "Product{" +
                    "id=" + id +
                    ", nb=" + nb +
                    '}';
        }
    }

    /**
     * Connection settings taken from the document's providers list. toConfiguration passes appid,
     * host and path only when non-null, and reportChatContent whenever a provider exists.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Provider implements Parcelable {

        public Provider(int id,
                        String appid,
                        String host,
                        String path,
                        boolean reportChatContent) {
            this.id = id;
            this.appid = appid;
            this.host = host;
            this.path = path;
            this.reportChatContent = reportChatContent;
        }

        public final int id;
        public final String appid;
        public final String host;
        public final String path;
        public final boolean reportChatContent;

        // Finds the root "providers" entry whose "id" equals the reference's "provider". The
        // matching entry must have a "webapp_id" string; otherwise the JSONException makes the
        // result null. env, hap_path and chat_transcript are optional. chat_transcript counts only
        // when it is exactly 1, so a missing key (read as 0) or a value of 2 gives false.
        @Nullable
        public static Provider valueOf(JSONObject json, JSONObject reference) {
            try {
                int providerId = reference.getInt("provider");
                JSONArray providers = json.getJSONArray("providers");
                for (int i = 0; i < providers.length(); i++) {
                    JSONObject provider = providers.getJSONObject(i);
                    if (providerId == provider.getInt("id")) {
                        String appid = provider.getString("webapp_id");
                        // optString gives an empty string for an absent key, and extractHap treats
                        // an empty string as missing.
                        String path = extractHap(provider.optString("env"), provider.optString("hap_path"));
                        boolean reportChatContent = provider.optInt("chat_transcript") == 1;
                        // The host is always this fixed constant, whatever the entry contains.
                        return new Provider(providerId, appid, "rtcc", path, reportChatContent);
                    }
                }

            } catch (JSONException e) {
                // -
            }

            return null;
        }

        // Joins env and hapPath into one path starting with a single slash, or returns null when
        // both are empty. An empty part is skipped rather than producing an empty segment.
        // Examples: env "eu" with hapPath "app" gives "/eu/app"; only hapPath "app" gives "/app";
        // only env "eu" gives "/eu".
        @Nullable
        private static String extractHap(String env,
                                         String hapPath) {
            boolean noEnv = TextUtils.isEmpty(env);
            boolean noHapPath = TextUtils.isEmpty(hapPath);
            if ((noEnv) && (noHapPath)) {
                return null;
            }
            String path = noEnv ? ("/" + hapPath) : noHapPath ? ("/" + env) : ("/" + env + "/" + hapPath);
            // Collapses any run of leading slashes into one, so a part that already begins with a
            // slash does not produce "//". For example, env "/eu" with hapPath "app" becomes
            // "/eu/app" rather than "//eu/app". Slashes further inside the path are left
            // untouched.
            return path.replaceAll("^/+", "/");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.appid);
            dest.writeString(this.host);
            dest.writeString(this.path);
            dest.writeByte(this.reportChatContent ? (byte) 1 : (byte) 0);
        }

        protected Provider(Parcel in) {
            this.id = in.readInt();
            this.appid = in.readString();
            this.host = in.readString();
            this.path = in.readString();
            this.reportChatContent = in.readByte() != 0;
        }

        public static final Creator<Provider> CREATOR = new Creator<Provider>() {

            @Override
            public Provider createFromParcel(Parcel source) {
                return new Provider(source);
            }

            @Override
            public Provider[] newArray(int size) {
                return new Provider[size];
            }
        };

        @Override
        public String toString() {
            return "Provider{" +
                    "id=" + id +
                    ", appid='" + appid + '\'' +
                    ", host='" + host + '\'' +
                    ", path='" + path + '\'' +
                    ", reportChatContent=" + reportChatContent +
                    '}';
        }
    }

    /**
     * Everything the document says about one usecase. It holds the call distribution mode, the
     * mobile flags and the per-side media settings in agent, guest and attendee. It also holds the
     * optional recording, picture saving, proposition, OCR parameters and guest consent. attendee
     * and the optional parts are null when the document lacks them.
     */
    @SuppressWarnings({"WeakerAccess", "unused", "PointlessBooleanExpression", "ConstantConditions"})
    public static final class Usecase implements Parcelable {

        public Usecase(int id,
                       int mode,
                       String name,
                       String sharedUrl,
                       boolean isMobileAgent,
                       boolean isAgentToAgent,
                       Agent agent,
                       Guest guest,
                       Attendee attendee,
                       Recording recording,
                       SavePicture savePicture,
                       PropositionTemplate propositionTemplate,
                       float ocrRatio,
                       float ocrSafeArea,
                       Consent guestConsent) {
            this.id = id;
            this.mode = mode;
            this.name = name;
            this.sharedUrl = sharedUrl;
            this.isMobileAgent = isMobileAgent;
            this.isAgentToAgent = isAgentToAgent;
            this.agent = agent;
            this.guest = guest;
            this.attendee = attendee;
            this.recording = recording;
            this.savePicture = savePicture;
            this.propositionTemplate = propositionTemplate;
            this.ocrRatio = ocrRatio;
            this.ocrSafeArea = ocrSafeArea;
            this.guestConsent = guestConsent;
        }

        public final int id;
        public final int mode;
        public final String name;
        public final String sharedUrl;
        public final boolean isMobileAgent;
        public final boolean isAgentToAgent;
        public final Agent agent;
        public final Guest guest;
        public final Attendee attendee;
        public final Recording recording;
        public final SavePicture savePicture;
        public final PropositionTemplate propositionTemplate;
        public final float ocrRatio;
        public final float ocrSafeArea;
        public final Consent guestConsent;

        // Builds the usecase named by the reference. The usecase, its guest and its agent entries
        // are mandatory. If any of them is missing, or the usecase lacks an integer id or
        // "call_distribution", the JSONException is logged and null is returned. Everything else
        // is read leniently with defaults. The lookups for recording, save picture, proposition
        // and consent return null on their own instead of failing the usecase.
        @Nullable
        public static Usecase valueOf(JSONObject root,
                                      JSONObject reference) {
            try {
                // find used objects
                JSONObject usecase = findUsecase(root, reference);
                JSONObject guest = findGuest(root, usecase);
                JSONObject agent = findAgent(root, usecase);
                JSONObject attendee = findAttendee(root, usecase);

                int id = usecase.getInt("id");
                int mode = usecase.getInt("call_distribution");
                String name = usecase.optString("name");
                String sharedUrl = guest.optString("customer_cb_default_url");
                // optInt with -1 makes a missing or non-numeric "mobile" count as not mobile; only
                // 1 sets the flag. mobile_type must equal "agent_to_agent" exactly.
                boolean isMobileAgent = usecase.optInt("mobile", -1) == 1;
                boolean isAgentToAgent = "agent_to_agent".equals(usecase.optString("mobile_type"));

                // Integer settings default to -1 when absent. toConfiguration treats -1 as unset,
                // because its switches act only on 0 and 1.
                int guestVideoOut = guest.optInt("customer_camera", -1);
                String guestVideoProfile = guest.optString("customer_video_profile");
                int guestMute = guest.optInt("customer_muted", -1);
                int guestPointer = guest.optInt("customer_pointer", -1);
                // Following the constructor's parameter order, this capture string becomes
                // Guest.videoOut and "customer_camera" becomes Guest.videoOutStartup.
                String guestMobileVideoCapture = guest.optString("mobile_video_capture");
                Survey guestSurvey = findSurvey(guest);
                // The guest's bar is "mobile-bar". Because endCall is true, findButtons appends a
                // hangup entry when the bar has none.
                String guestBars = findButtons(root, guest, "mobile-bar", true);

                int guestVideoOutWhilePicture = agent.optInt("console_guest_video_while_take_picture", -1);

                // chat_message_overlay_timeout reads as 0 when missing. chat_quickbar enables
                // quick actions only when it is exactly 1.
                int guestChatMessageOverlayTimeout = guest.optInt("chat_message_overlay_timeout");
                boolean guestChatQuickBar = (guest.optInt("chat_quickbar") == 1);

                int agentVideoOut = agent.optInt("agent_camera", -1);
                String agentVideoProfile = agent.optString("agent_video_profile");
                int agentMute = agent.optInt("agent_muted", -1);
                int agentPointer = agent.optInt("agent_pointer", -1);
                // As for the guest, this capture string becomes Agent.videoOut and "agent_camera"
                // becomes Agent.videoOutStartup.
                String agentMobileVideoCapture = agent.optString("agent_video_capture");
                Survey agentSurvey = findSurvey(agent);
                String agentBarsLocal = findButtons(root, agent, "local-bar", true);
                // The agent's remote bar is built with endCall false, so, unlike the local bar, no
                // hangup is appended to it.
                String agentBarsRemote = findButtons(root, agent, "remote-bar", false);

                int agentVideoOutWhilePicture = agent.optInt("console_guest_video_while_take_picture", -1);

                // build video settings for agent
                Reference.Usecase.Agent usecaseAgent = new Reference.Usecase.Agent(agentMobileVideoCapture, agentVideoOut, agentVideoProfile, agentPointer, agentMute, agentVideoOutWhilePicture, agentSurvey, agentBarsLocal, agentBarsRemote);

                // build video settings for guest
                Reference.Usecase.Guest usecaseGuest = new Reference.Usecase.Guest(guestMobileVideoCapture, guestVideoOut, guestVideoProfile, guestPointer, guestMute, guestVideoOutWhilePicture, guestSurvey, guestBars, guestChatMessageOverlayTimeout, guestChatQuickBar);

                // build video settings for attendee
                Reference.Usecase.Attendee usecaseAttendee = null;
                // Attendee settings come from the conference entry that findAttendee returned. A
                // usecase without a matching conference therefore has a null attendee, and
                // toConfiguration then gives attendees the guest settings. The capture string
                // becomes Attendee.videoOut and "attendee_camera" becomes videoOutStartup. The
                // attendee bar is "attendee-bar", with a hangup ensured.
                if (attendee != null) {
                    int attendeeVideoOut = attendee.optInt("attendee_camera", -1);
                    String attendeeVideoProfile = attendee.optString("attendee_video_profile");
                    int attendeeMute = attendee.optInt("attendee_muted", -1);
                    String attendeeMobileVideoCapture = attendee.optString("attendee_mobile_video_capture");
                    String attendeeBars = findButtons(root, attendee, "attendee-bar", true);
                    usecaseAttendee = new Reference.Usecase.Attendee(attendeeMobileVideoCapture, attendeeVideoOut, attendeeVideoProfile, attendeeMute, attendeeBars);
                }

                // build recording
                Recording recording = findRecording(usecase, root);

                SavePicture savePicture = findSavePicture(usecase, root);

                PropositionTemplate propositionTemplate = findPropositionTemplate(usecase, root);

                // optDouble returns NaN for a missing or non-numeric key, so both OCR values are
                // NaN when not configured; the cast to float keeps NaN.
                float ocrRatio = (float) usecase.optDouble("ocr_collimator_ratio");

                float ocrSafeArea = (float) usecase.optDouble("ocr_safe_area");

                // build guest consent
                Consent consent = findConsent(usecase, root);

                // build use case
                return new Reference.Usecase(id, mode, name, sharedUrl,
                        isMobileAgent, isAgentToAgent, usecaseAgent, usecaseGuest, usecaseAttendee, recording, savePicture, propositionTemplate, ocrRatio, ocrSafeArea, consent);

            } catch (JSONException e) {
                // Only JSONException is caught. The whole usecase is then dropped, and
                // Reference.valueOf continues with usecase null.
                Trace.e(e);
                return null;

            }
        }

        // Looks up the usecase's "conference" id in the root "conferences" array. A Recording is
        // built only when the matching conference has "recording" equal to 1. Otherwise null is
        // returned: when recording is disabled, when nothing matches, or on any JSONException,
        // including a missing "recording_autostart".
        private static Recording findRecording(JSONObject usecase,
                                               JSONObject root) {
            Recording recording = null;
            try {
                // first search conference
                int conferenceId = usecase.getInt("conference");
                JSONArray conferences = root.getJSONArray("conferences");
                for (int j = 0; j < conferences.length(); j++) {
                    JSONObject conference = conferences.getJSONObject(j);
                    if (conference.getInt("id") == conferenceId) {
                        // Inside the enabled branch, active_speaker sets the slide flags: "host"
                        // sets slideHost, "guest" sets slideGuest, and anything else sets neither.
                        // A recording_media of "audio_only" sets audioOnly.
                        int rec = conference.getInt("recording");
                        if (rec == 1) { // recording enabled
                            String espeakerMode = conference.optString("active_speaker");
                            boolean autostart = conference.getInt("recording_autostart") == 1;
                            boolean audioOnly = "audio_only".equals(conference.optString("recording_media"));
                            boolean slideHost = "host".equals(espeakerMode);
                            boolean slideGuest = "guest".equals(espeakerMode);

                            recording = new Recording(autostart, audioOnly, slideHost, slideGuest);
                        }

                        // The search stops at the first conference with the right id, even when
                        // that conference has recording disabled.
                        break;
                    }
                }
            } catch (JSONException e) {
                // -
            }

            return recording;
        }

        // Finds the root "savePictures" entry whose id matches the usecase's "save_picture", and
        // builds a SavePicture from its export target and picture type. Returns null when the id,
        // the array or a match is missing, or on any JSONException.
        private static SavePicture findSavePicture(JSONObject usecase, JSONObject root) {
            SavePicture savePicture = null;
            try {
                // first search save picture settings
                int savePictureId = usecase.getInt("save_picture");
                JSONArray savePictures = root.getJSONArray("savePictures");
                for (int j = 0; j < savePictures.length(); j++) {
                    JSONObject savePictureJson = savePictures.getJSONObject(j);
                    if (savePictureJson.getInt("id") == savePictureId) {
                        SavePicture.Export export = SavePicture.Export.parse(savePictureJson.optString("save_media"));
                        SavePicture.Extension settedExtension = SavePicture.Extension.parse(savePictureJson.optString("picture_type"));
                        SavePicture.Extension correctExtension = settedExtension;
                        // The export target overrides the configured extension: LOCAL always saves
                        // JPG and CLOUD always PNG, whatever "picture_type" says. Any other export
                        // keeps the parsed extension.
                        switch(export) {
                            case LOCAL:
                                correctExtension = SavePicture.Extension.JPG;
                                break;
                            case CLOUD:
                                correctExtension = SavePicture.Extension.PNG;
                                break;
                        }
                        savePicture = new SavePicture(export, correctExtension);
                        break;
                    }
                }
            } catch (JSONException e) {
                // -
            }

            return savePicture;
        }

        // Resolves the usecase's "proposition" id in the root "usecasePropositions" array. title
        // and accept label default to empty strings. A signature is required only when the entry's
        // "signature" is 1. Returns null on any missing id, array or match.
        private static PropositionTemplate findPropositionTemplate(JSONObject usecase, JSONObject root) {
            PropositionTemplate propositionTemplate = null;
            try {
                int propositionTemplateId = usecase.getInt("proposition");
                JSONArray propositionTemplates = root.getJSONArray("usecasePropositions");
                for (int j = 0; j < propositionTemplates.length(); j++) {
                    JSONObject propositionTemplateJson = propositionTemplates.getJSONObject(j);
                    if (propositionTemplateJson.getInt("id") == propositionTemplateId) {
                        String title = propositionTemplateJson.optString("title");
                        String acceptLabel = propositionTemplateJson.optString("accept_label");
                        boolean signature = propositionTemplateJson.optInt("signature") == 1;
                        propositionTemplate = new PropositionTemplate(title, acceptLabel, signature);
                        break;
                    }
                }
            } catch (JSONException e) {
                // -
            }

            return propositionTemplate;
        }

        // Builds the survey for an agent or guest entry from its survey_* keys. Missing keys read
        // as empty strings, so an entry without "survey_mode" gets no survey.
        private static Survey findSurvey(JSONObject object) {
            Survey survey = null;
            String surveyMode = object.optString("survey_mode");
            String surveyUrl = object.optString("survey_url");
            String surveyDescription = object.optString("survey_popup_label");
            String surveyButton = object.optString("survey_button_label");
            // Only "auto" and "manual" create a survey. auto keeps just the URL; manual also keeps
            // the popup and button labels. "none", empty and every other value return null.
            switch (surveyMode) {

                case "none":
                default:
                    break;

                case "auto":
                    survey = new Survey(surveyUrl);
                    break;

                case "manual":
                    survey = new Survey(surveyDescription, surveyButton, surveyUrl);
                    break;
            }

            return survey;
        }

        // Encodes the owner's bar of type barType as text: the ordinals of its recognised buttons
        // sorted by position, each followed by CallButtonImageView.Type.SEPARATOR. When endCall is
        // true and no hangup is among them, the HANGUP ordinal is appended last, with no trailing
        // separator. Every JSONException is thrown before the first append. A missing bar, a
        // missing buttons list or a malformed id therefore yields an empty string, with no hangup
        // appended.
        private static String findButtons(JSONObject root,
                                          JSONObject owner,
                                          String barType,
                                          boolean endCall) {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray jsonButtons = root.getJSONArray("buttons");
                List<Reference.Usecase.Button> buttons = new ArrayList<>();
                JSONObject bar = Reference.Usecase.findBar(root, owner, barType);
                JSONArray jsonBarButtons = bar.getJSONArray("buttons");
                boolean endCallPresent = false;
                // Each button id is resolved against the root "buttons" array. Ids with no entry
                // or with an unknown name are dropped. A hangup found here suppresses the appended
                // one.
                for (int k = 0; k < jsonBarButtons.length(); k++) {
                    int buttonId = jsonBarButtons.getInt(k);
                    Reference.Usecase.Button button = Reference.Usecase.findButton(jsonButtons, buttonId);
                    if (button != null) {
                        if (button.type == CallButtonImageView.Type.HANGUP) {
                            endCallPresent = true;
                        }
                        buttons.add(button);
                    }
                }

                // Collections.sort is stable, so buttons with equal positions keep the order the
                // bar listed them in. Example: bar ids [7, 3], where 7 has position 2 and 3 has
                // position 1, encode button 3 first.
                Collections.sort(buttons);
                for (Reference.Usecase.Button button : buttons) {
                    sb.append(button.type.ordinal());
                    sb.append(CallButtonImageView.Type.SEPARATOR);
                }

                // Every bar except the agent's remote bar passes endCall true, which ensures a
                // hangup control. A bar that already contains a hangup is left unchanged, so it
                // never gets two.
                if (endCall) {
                    if (!endCallPresent) {
                        sb.append(CallButtonImageView.Type.HANGUP.ordinal());
                    }
                }

            } catch (JSONException e) {
                // -
            }

            return sb.toString();
        }

        // Returns the first entry of jsonButtons with the given id as a Button. Returns null when
        // no entry has that id or when its name is not recognised. A matching entry without an
        // integer "position", or any earlier entry without an "id", throws, and findButtons then
        // produces an empty encoding for the whole bar.
        private static Button findButton(JSONArray jsonButtons,
                                         int buttonId) throws JSONException {
            Button button = null;
            for (int k = 0; k < jsonButtons.length(); k++) {
                JSONObject jsonButton = jsonButtons.getJSONObject(k);
                if (buttonId == jsonButton.getInt("id")) {
                    CallButtonImageView.Type type = parseButton(jsonButton);
                    // An unrecognised name ends the search at once, so later entries with the same
                    // id are not considered.
                    if (type == null) {
                        break;
                    }
                    button = new Button(type, jsonButton.getInt("position"));
                    break;
                }
            }

            return button;
        }

        // Maps a button's "name" to its control type. Several names collapse onto one type; for
        // example, "local-pause" and "remote-pause" both give VIDEO_PAUSE_RESUME. A missing "name"
        // throws JSONException.
        @Nullable
        private static CallButtonImageView.Type parseButton(JSONObject json) throws JSONException {
            CallButtonImageView.Type type = null;
            String webId = json.getString("name");
            switch (webId != null ? webId : "") {

                // video sources
                case "toggle-camera":
                case "local-layout":
                case "remote-layout":
                    type = CallButtonImageView.Type.VIDEO_SOURCE;
                    break;

                // video pauses
                case "local-pause":
                case "remote-pause":
                    type = CallButtonImageView.Type.VIDEO_PAUSE_RESUME;
                    break;

                // flashlight
                case "local-light":
                case "remote-light":
                    type = CallButtonImageView.Type.FLASH;
                    break;

                // audio sources
                case "local-speaker":
                case "toggle-speaker":
                    type = CallButtonImageView.Type.AUDIO_SOURCE;
                    break;

                // erases
                case "local-erase":
                case "remote-erase":
                    type = CallButtonImageView.Type.ERASE;
                    break;

                // videos
                case "local-video":
                case "remote-video":
                    type = CallButtonImageView.Type.VIDEO;
                    break;

                // microphones
                case "local-sound":
                case "remote-sound":
                    type = CallButtonImageView.Type.MICRO;
                    break;

                // pictures
                case "remote-photo":
                    type = CallButtonImageView.Type.SHARE_PHOTO;
                    break;

                // gallery pictures
                case "remote-gallery-picture":
                    type = CallButtonImageView.Type.SHARE_PICTURE;
                    break;

                // gallery shares
                case "local-share":
                case "remote-picker":
                    type = CallButtonImageView.Type.SHARE_MEDIA;
                    break;

                // saves
                case "remote-save":
                    type = CallButtonImageView.Type.SAVE_MEDIA;
                    break;

                // recording pauses
                case "local-record":
                    type = CallButtonImageView.Type.RECORDING_PAUSE_RESUME;
                    break;

                // screen shots
                case "remote-snapshot":
                    type = CallButtonImageView.Type.SNAPSHOT;
                    break;

                // screen casts
                case "remote-screencast":
                    type = CallButtonImageView.Type.SCREENCAST;
                    break;

                // hangups
                case "local-hangup":
                    type = CallButtonImageView.Type.HANGUP;
                    break;

                // geolocations
                case "mobile-geoloc":
                    type = CallButtonImageView.Type.GEOLOCATION;
                    break;

                // chat messages
                case "open-chat":
                    type = CallButtonImageView.Type.MESSAGES;
                    break;

                // Unknown names are logged and give null, so findButton drops the button instead
                // of failing the bar.
                default:
                    Trace.w("Unknown button: " + webId);
                    break;
            }

            return type;
        }

        // Walks the owner's "bars" id list in order and, for each id, scans the root "bars" array.
        // Returns the first bar whose id matches and whose name equals type. When the owner lists
        // several bars with that name, the one listed first wins. Throws JSONException when none
        // matches, which findButtons turns into an empty encoding.
        @NonNull
        private static JSONObject findBar(JSONObject root,
                                          JSONObject object,
                                          @NonNull String type) throws JSONException {
            JSONArray bars = root.getJSONArray("bars");
            JSONArray barIds = object.getJSONArray("bars");
            for (int i = 0; i < barIds.length(); i++) {
                int id = barIds.getInt(i);
                for (int j = 0; j < bars.length(); j++) {
                    JSONObject bar = bars.getJSONObject(j);
                    if (id != bar.getInt("id")) {
                        continue;
                    }

                    if (type.equals(bar.getString("name"))) {
                        return bar;
                    }
                }
            }

            throw new JSONException("missing bar: " + type);
        }

        // Returns the root "guests" entry whose id equals the object's "guest". A missing id,
        // array or match throws, which makes the whole usecase null.
        @NonNull
        private static JSONObject findGuest(JSONObject root,
                                            JSONObject object) throws JSONException {
            int guestId = object.getInt("guest");
            JSONArray guests = root.getJSONArray("guests");
            for (int j = 0; j < guests.length(); j++) {
                JSONObject guest = guests.getJSONObject(j);
                if (guestId == guest.getInt("id")) {
                    return guest;
                }
            }

            throw new JSONException("missing guest with id " + guestId);
        }

        // Same as findGuest, using the "agent" id and the root "agents" array. It is equally
        // mandatory for the usecase.
        @NonNull
        private static JSONObject findAgent(JSONObject root,
                                            JSONObject object) throws JSONException {
            int agentId = object.getInt("agent");
            JSONArray agents = root.getJSONArray("agents");
            for (int j = 0; j < agents.length(); j++) {
                JSONObject agent = agents.getJSONObject(j);
                if (agentId == agent.getInt("id")) {
                    return agent;
                }
            }

            throw new JSONException("missing agent with id " + agentId);
        }

        // Returns the root "conferences" entry matching the usecase's "conference" id, which is
        // used as the attendee settings, or null. Unlike the other lookups it never throws: a
        // missing array gives null, and entries that are not objects are skipped.
        @Nullable
        private static JSONObject findAttendee(JSONObject root,
                                               JSONObject object) {
            // optInt reads a missing "conference" as 0, so a usecase without a conference can
            // still match a conference whose id is 0.
            int attendtId = object.optInt("conference");
            JSONArray agents = root.optJSONArray("conferences");
            if (agents == null) {
                return null;
            }

            for (int j = 0; j < agents.length(); j++) {
                JSONObject agent = agents.optJSONObject(j);
                if (agent == null) {
                    continue;
                }

                if (attendtId == agent.optInt("id")) {
                    return agent;
                }
            }

            return null;
        }

        // Resolves the reference's "usecase" id in the root "usecases" array. It throws when the
        // id, the array or a match is missing, and Usecase.valueOf turns that into a null usecase.
        @NonNull
        private static JSONObject findUsecase(JSONObject root,
                                              JSONObject object) throws JSONException {
            int usecaseId = object.getInt("usecase");
            JSONArray usecases = root.getJSONArray("usecases");
            for (int j = 0, l = usecases != null ? usecases.length() : 0; j < l; j++) {
                JSONObject usecase = usecases.getJSONObject(j);
                if (usecaseId == usecase.getInt("id")) {
                    return usecase;
                }
            }

            throw new JSONException("missing usecase with id " + usecaseId);
        }

        // Resolves the usecase's "guest_consent" id in the root "guestConsents" array. All six
        // text keys of the matching entry are required. If any is missing, the JSONException
        // leaves consent null, as does a missing id or array.
        @Nullable
        private static Consent findConsent(JSONObject usecase,
                                           JSONObject root) {
            Consent consent = null;
            try {
                // first search guest consent id within usecase object
                int guestConsentId = usecase.getInt("guest_consent");

                // search guest consent with guest consent id within guestConsents array
                JSONArray guestConsents = root.getJSONArray("guestConsents");
                for (int j = 0; j < guestConsents.length(); j++) {
                    JSONObject guestConsent = guestConsents.getJSONObject(j);
                    if (guestConsent.getInt("id") == guestConsentId) {

                        // build the guest consent
                        consent = new Consent.Builder(guestConsentId)
                                .title(guestConsent.getString("title"))
                                .message(guestConsent.getString("description"))
                                .termsLabel(guestConsent.getString("link_label"))
                                .termsUrl(guestConsent.getString("eula_link"))
                                .positiveButton(guestConsent.getString("accept_label"))
                                .negativeButton(guestConsent.getString("decline_label"))
                                .build();

                        break;
                    }
                }
            } catch (JSONException e) {
                // -
            }

            return consent;
        }

        @Override
        public String toString() {
            return "Usecase{" +
                    "id=" + id +
                    ", mode=" + mode +
                    ", name='" + name + '\'' +
                    ", sharedUrl='" + sharedUrl + '\'' +
                    ", isMobileAgent=" + isMobileAgent +
                    ", isAgentToAgent=" + isAgentToAgent +
                    ", agent=" + agent +
                    ", guest=" + guest +
                    ", attendee=" + attendee +
                    ", guestConsent=" + guestConsent +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // The field order here must mirror the Parcel constructor below. Nested objects go out
        // through writeParcelable and come back through readParcelable with their class loaders.
        @Override
        public void writeToParcel(Parcel dest,
                                  int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.mode);
            dest.writeString(this.name);
            dest.writeString(this.sharedUrl);
            dest.writeByte(this.isMobileAgent ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isAgentToAgent ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.agent, flags);
            dest.writeParcelable(this.guest, flags);
            dest.writeParcelable(this.attendee, flags);
            dest.writeParcelable(this.recording, flags);
            dest.writeParcelable(this.savePicture, flags);
            dest.writeParcelable(this.propositionTemplate, flags);
            dest.writeFloat(this.ocrRatio);
            dest.writeFloat(this.ocrSafeArea);
            dest.writeParcelable(this.guestConsent, flags);
        }

        protected Usecase(Parcel in) {
            this.id = in.readInt();
            this.mode = in.readInt();
            this.name = in.readString();
            this.sharedUrl = in.readString();
            this.isMobileAgent = in.readByte() != 0;
            this.isAgentToAgent = in.readByte() != 0;
            this.agent = in.readParcelable(Agent.class.getClassLoader());
            this.guest = in.readParcelable(Guest.class.getClassLoader());
            this.attendee = in.readParcelable(Attendee.class.getClassLoader());
            this.recording = in.readParcelable(Recording.class.getClassLoader());
            this.savePicture = in.readParcelable(SavePicture.class.getClassLoader());
            this.propositionTemplate = in.readParcelable(PropositionTemplate.class.getClassLoader());
            this.ocrRatio = in.readFloat();
            this.ocrSafeArea = in.readFloat();
            this.guestConsent = in.readParcelable(Consent.class.getClassLoader());
        }

        public static final Creator<Usecase> CREATOR = new Creator<Usecase>() {

            @Override
            public Usecase createFromParcel(Parcel source) {
                return new Usecase(source);
            }

            @Override
            public Usecase[] newArray(int size) {
                return new Usecase[size];
            }
        };

        // Agent-side settings. videoOut holds the capture string and videoOutStartup the camera
        // integer. The integer fields use -1 for absent. buttonsLocal and buttonsRemote are the
        // encoded bars built by findButtons.
        public static class Agent implements Parcelable {

            public Agent(String videoOut,
                         int videoOutStartup,
                         String videoProfile,
                         int videoPointerOut,
                         int mute,
                         int videoOutWhilePicture,
                         Survey survey,
                         String buttonsLocal,
                         String buttonsRemote) {
                this.videoOut = videoOut;
                this.videoOutStartup = videoOutStartup;
                this.videoProfile = videoProfile;
                this.videoPointerOut = videoPointerOut;
                this.mute = mute;
                this.videoOutWhilePicture = videoOutWhilePicture;
                this.survey = survey;
                this.buttonsLocal = buttonsLocal;
                this.buttonsRemote = buttonsRemote;
            }

            public final String videoOut;
            public final int videoOutStartup;
            public final String videoProfile;
            public final int videoPointerOut;
            public final int mute;
            public final int videoOutWhilePicture;
            public final Survey survey;
            public final String buttonsLocal;
            public final String buttonsRemote;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest,
                                      int flags) {
                dest.writeString(this.videoOut);
                dest.writeInt(this.videoOutStartup);
                dest.writeString(this.videoProfile);
                dest.writeInt(this.videoPointerOut);
                dest.writeInt(this.mute);
                dest.writeInt(this.videoOutWhilePicture);
                dest.writeParcelable(this.survey, flags);
                dest.writeString(this.buttonsLocal);
                dest.writeString(this.buttonsRemote);
            }

            protected Agent(Parcel in) {
                this.videoOut = in.readString();
                this.videoOutStartup = in.readInt();
                this.videoProfile = in.readString();
                this.videoPointerOut = in.readInt();
                this.mute = in.readInt();
                this.videoOutWhilePicture = in.readInt();
                this.survey = in.readParcelable(Survey.class.getClassLoader());
                this.buttonsLocal = in.readString();
                this.buttonsRemote = in.readString();
            }

            public static final Creator<Agent> CREATOR = new Creator<Agent>() {

                @Override
                public Agent createFromParcel(Parcel source) {
                    return new Agent(source);
                }

                @Override
                public Agent[] newArray(int size) {
                    return new Agent[size];
                }
            };

            @Override
            public String toString() {
                return "Agent{" +
                        "videoOut='" + videoOut + '\'' +
                        ", videoOutStartup=" + videoOutStartup +
                        ", videoProfile='" + videoProfile + '\'' +
                        ", videoPointerOut=" + videoPointerOut +
                        ", mute=" + mute +
                        ", videoOutWhilePicture=" + videoOutWhilePicture +
                        ", survey=" + survey +
                        ", buttonsLocal='" + buttonsLocal + '\'' +
                        ", buttonsRemote='" + buttonsRemote + '\'' +
                        '}';
            }
        }

        // Guest-side settings, with the same field meanings as Agent, no remote bar and added chat
        // settings. toConfiguration also uses them for attendees without their own data, and for
        // every attendee's pointer, survey and picture settings.
        public static class Guest implements Parcelable {

            public Guest(String videoOut,
                         int videoOutStartup,
                         String videoProfile,
                         int videoPointerOut,
                         int mute,
                         int videoOutWhilePicture,
                         Survey survey,
                         String buttonsLocal,
                         int chatMessageOverlayTimeout,
                         boolean chatQuickActions) {
                this.videoOut = videoOut;
                this.videoOutStartup = videoOutStartup;
                this.videoProfile = videoProfile;
                this.videoPointerOut = videoPointerOut;
                this.mute = mute;
                this.videoOutWhilePicture = videoOutWhilePicture;
                this.survey = survey;
                this.buttonsLocal = buttonsLocal;
                this.chatMessageOverlayTimeout = chatMessageOverlayTimeout;
                this.chatQuickActions = chatQuickActions;
            }

            public final String videoOut;
            public final int videoOutStartup;
            public final String videoProfile;
            public final int videoPointerOut;
            public final int mute;
            public final int videoOutWhilePicture;
            public final Survey survey;
            public final String buttonsLocal;
            public final int chatMessageOverlayTimeout;
            public final boolean chatQuickActions;

            @Override
            public int describeContents() {
                return 0;
            }


            @Override
            public void writeToParcel(Parcel dest,
                                      int flags) {
                dest.writeString(this.videoOut);
                dest.writeInt(this.videoOutStartup);
                dest.writeString(this.videoProfile);
                dest.writeInt(this.videoPointerOut);
                dest.writeInt(this.mute);
                dest.writeInt(this.videoOutWhilePicture);
                dest.writeParcelable(this.survey, flags);
                dest.writeString(this.buttonsLocal);
                dest.writeInt(this.chatMessageOverlayTimeout);
                dest.writeByte(this.chatQuickActions ? (byte) 1 : (byte) 0);
            }

            protected Guest(Parcel in) {
                this.videoOut = in.readString();
                this.videoOutStartup = in.readInt();
                this.videoProfile = in.readString();
                this.videoPointerOut = in.readInt();
                this.mute = in.readInt();
                this.videoOutWhilePicture = in.readInt();
                this.survey = in.readParcelable(Survey.class.getClassLoader());
                this.buttonsLocal = in.readString();
                this.chatMessageOverlayTimeout = in.readInt();
                this.chatQuickActions = in.readByte() != 0;
            }

            public static final Creator<Guest> CREATOR = new Creator<Guest>() {

                @Override
                public Guest createFromParcel(Parcel source) {
                    return new Guest(source);
                }

                @Override
                public Guest[] newArray(int size) {
                    return new Guest[size];
                }
            };

            @Override
            public String toString() {
                return "Guest{" +
                        "videoOut='" + videoOut + '\'' +
                        ", videoOutStartup=" + videoOutStartup +
                        ", videoProfile='" + videoProfile + '\'' +
                        ", videoPointerOut=" + videoPointerOut +
                        ", mute=" + mute +
                        ", videoOutWhilePicture=" + videoOutWhilePicture +
                        ", survey=" + survey +
                        ", buttonsLocal='" + buttonsLocal + '\'' +
                        ", chatMessageOverlayTimeout=" + chatMessageOverlayTimeout +
                        ", chatQuickActions=" + chatQuickActions +
                        '}';
            }
        }

        // Attendee-side settings, read from the usecase's conference entry. It has no pointer,
        // survey, picture-time or remote bar fields.
        public static class Attendee implements Parcelable {

            public final String videoOut;
            public final int videoOutStartup;
            public final String videoProfile;
            public final int mute;
            public final String buttonsLocal;

            public Attendee(String videoOut,
                            int videoOutStartup,
                            String videoProfile,
                            int mute,
                            String buttonsLocal) {
                this.videoOut = videoOut;
                this.videoOutStartup = videoOutStartup;
                this.videoProfile = videoProfile;
                this.mute = mute;
                this.buttonsLocal = buttonsLocal;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest,
                                      int flags) {
                dest.writeString(this.videoOut);
                dest.writeInt(this.videoOutStartup);
                dest.writeString(this.videoProfile);
                dest.writeInt(this.mute);
                dest.writeString(this.buttonsLocal);
            }

            protected Attendee(Parcel in) {
                this.videoOut = in.readString();
                this.videoOutStartup = in.readInt();
                this.videoProfile = in.readString();
                this.mute = in.readInt();
                this.buttonsLocal = in.readString();
            }

            public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {

                @Override
                public Attendee createFromParcel(Parcel source) {
                    return new Attendee(source);
                }

                @Override
                public Attendee[] newArray(int size) {
                    return new Attendee[size];
                }
            };

            @Override
            public String toString() {
                return "Attendee{" +
                        "videoOut='" + videoOut + '\'' +
                        ", videoOutStartup=" + videoOutStartup +
                        ", videoProfile='" + videoProfile + '\'' +
                        ", mute=" + mute +
                        ", buttonsLocal='" + buttonsLocal + '\'' +
                        '}';
            }
        }

        // Pairs a control type with its configured position. It is used only inside findButtons,
        // to sort a bar before encoding it.
        public static final class Button implements Comparable<Button> {

            public Button(CallButtonImageView.Type type,
                          int position) {
                this.type = type;
                this.position = position;
            }

            final CallButtonImageView.Type type;
            final int position;

            /**
             * Orders buttons by ascending position; equal positions compare as 0.
             */
            @Override
            public int compareTo(@NonNull Button another) {
                return position - another.position;
            }
        }
    }

    /**
     * A named value attached to the reference. toConfiguration reads only the one named
     * "attendee_acd_external".
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Customization implements Parcelable {

        public Customization(int id,
                             @NonNull String name,
                             String value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }

        public final int id;
        @NonNull
        public final String name;
        public final String value;

        // Returns the customizations whose ids the reference lists, or null when the reference has
        // no "customizations" array. An empty list means none matched. Results follow the order of
        // the root "customizations" array, not the reference's order. A root entry is added at
        // most once, even when its id is listed twice.
        @Nullable
        public static List<Reference.Customization> valuesOf(JSONObject json,
                                                             JSONObject reference) {
            JSONArray ids = reference.optJSONArray("customizations");
            if (ids == null) {
                return null;
            }

            int[] customizationIds = new int[ids.length()];
            List<Reference.Customization> customizations = new ArrayList<>(customizationIds.length);

            for (int i = 0; i < customizationIds.length; i++) {
                // optInt reads a non-numeric id as 0.
                customizationIds[i] = ids.optInt(i);
            }

            JSONArray array = json.optJSONArray("customizations");
            // Root entries that are not objects are skipped.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }

                int id = object.optInt("id");
                // The break after a match stops checking further listed ids for this entry, which
                // keeps duplicate ids from adding it twice.
                for (int customizationId : customizationIds) {
                    if (customizationId != id) {
                        continue;
                    }

                    String name = object.optString("name");
                    if (name == null) {
                        break;
                    }

                    // optString gives an empty string for a missing value.
                    String value = object.optString("value");

                    Reference.Customization customization = new Reference.Customization(id, name, value);
                    // Each accepted customization is logged at debug level before it is added.
                    Trace.d(customization.toString());
                    customizations.add(customization);
                    break;
                }
            }

            return customizations;
        }

        @Override
        public String toString() {
            return "Customization{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest,
                                  int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        protected Customization(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.value = in.readString();
        }

        public static final Creator<Reference.Customization> CREATOR = new Creator<Reference.Customization>() {

            @Override
            public Reference.Customization createFromParcel(Parcel source) {
                return new Reference.Customization(source);
            }

            @Override
            public Reference.Customization[] newArray(int size) {
                return new Reference.Customization[size];
            }
        };
    }
}
