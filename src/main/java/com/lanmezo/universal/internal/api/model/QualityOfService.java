/*
 * Gson model for a service-quality report covering device, network, call, hardware and camera
 * results, each with a Status and most with a measured value. It also carries NQI and FPS time
 * series copied from the call SDK's stats history. Request wraps the report under
 * "serviceQuality", and Response reads a URL back under the same key. NetworkType.find inspects
 * the active connection to classify the link as WiFi, 2G, 3G, 4G, none or unknown.
 */
package com.lanmezo.universal.internal.api.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.midanex.sdk.Call;

public class QualityOfService {

    /**
     * These three are filled by field initializers when the object is constructed, so every report
     * carries the running device's model and OS release without further calls.
     */
    @SerializedName("device_os") public String deviceOs = "android";
    @SerializedName("device_name") public String deviceName = Build.MODEL;
    @SerializedName("device_version") public String deviceVersion = Build.VERSION.RELEASE;

    /**
     * Nothing in this class assigns the fields below; they keep Java defaults (null, 0, false)
     * until a caller sets them. Null fields are left out of Gson output by default.
     */
    @SerializedName("network_type_value") public NetworkType networkType;
    @SerializedName("network_latency_value") public long networkLatency;
    @SerializedName("network_platform") public String networkPlatform;

    @SerializedName("call_uplink_standard_deviation") public double callUplink;
    @SerializedName("call_downlink_standard_deviation") public double callDownlink;

    @SerializedName("status") public Status status;

    @SerializedName("network_status") public Status networkStatus;
    @SerializedName("network_type_status") public Status networkTypeStatus;
    @SerializedName("network_latency_status") public Status networkLatencyStatus;

    @SerializedName("call_status") public Status callStatus;
    @SerializedName("call_uplink_status") public Status callUplinkStatus;
    @SerializedName("call_downlink_status") public Status callDownlinkStatus;

    @SerializedName("hardware_status") public Status hardwareStatus;
    @SerializedName("hardware_cpu_count_status") public Status hardwareCpuCoreCountStatus;
    @SerializedName("hardware_cpu_count_value") public int hardwareCpuCoreCount;
    @SerializedName("hardware_cpu_khz_status") public Status hardwareCpuCoreSpeedKHzStatus;
    @SerializedName("hardware_cpu_khz_value") public long hardwareCpuCoreSpeedKHz;
    @SerializedName("hardware_ram_status") public Status hardwareTotalRamStatus;
    @SerializedName("hardware_ram_value") public long hardwareTotalRam;
    @SerializedName("hardware_battery_status") public Status hardwareBatteryLevelStatus;
    @SerializedName("hardware_battery_value") public int hardwareBatteryLevel;

    @SerializedName("camera_status") public Status cameraStatus;
    @SerializedName("camera_zoom") public double cameraZoom;
    @SerializedName("camera_flashlight") public boolean cameraFlashlight;
    @SerializedName("camera_autofocus") public boolean cameraAutofocus;
    @SerializedName("camera_usb_host") public boolean cameraUsb;

    /**
     * Lists of the wrapper classes below, which copy the SDK's per-sample values into short JSON
     * keys.
     */
    @SerializedName("nqi") public List<Nqi> nqi;
    @SerializedName("fps") public List<Fps> fps;

    public enum NetworkType {
        /**
         * UNKNOWN and NO both serialize as an empty string, so a report cannot distinguish "no
         * connection" from "could not tell".
         */
        @SerializedName("") UNKNOWN,
        @SerializedName("") NO,
        @SerializedName("2G") MOBILE_2G,
        @SerializedName("3G") MOBILE_3G,
        @SerializedName("4G") MOBILE_4G,
        @SerializedName("WiFi") WIFI;

        @NonNull
        public static NetworkType find(@NonNull Context context) {

            final String permission = android.Manifest.permission.ACCESS_NETWORK_STATE;
            // The permission is checked for this process first, so the connectivity query is only
            // made when the app holds ACCESS_NETWORK_STATE; otherwise the result is UNKNOWN.
            boolean hasPermission = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission)
                return UNKNOWN;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // A null active network or one that exists but is not connected both count as NO.
            if (info == null || !info.isConnected())
                return NO;

            final int type = info.getType();
            switch (type) {

                case ConnectivityManager.TYPE_WIFI:
                // WiMAX and Ethernet are reported under the WIFI label, because the enum has no
                // separate value for them.
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    return WIFI;

                case ConnectivityManager.TYPE_MOBILE:
                    // For mobile links the radio technology comes from TelephonyManager, not from
                    // ConnectivityManager. For example, NETWORK_TYPE_HSPA maps to MOBILE_3G and
                    // NETWORK_TYPE_LTE to MOBILE_4G.
                    final int telephonyNetworkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                    switch (telephonyNetworkType) {

                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case 16: // TelephonyManager.NETWORK_TYPE_GSM
                            return MOBILE_2G;

                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            return MOBILE_3G;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 18: // TelephonyManager.NETWORK_TYPE_IWLAN
                            return MOBILE_4G;

                        // Radio types not listed here, including ones added after these constants,
                        // fall through to UNKNOWN.
                        default:
                            return UNKNOWN;
                    }

                // Any other connectivity type, such as Bluetooth or VPN, is reported as UNKNOWN.
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum Status {
        /**
         * Constants serialize in lowercase, such as "warning".
         */
        @SerializedName("success") SUCCESS,
        @SerializedName("warning") WARNING,
        @SerializedName("failure") FAILURE,
    }

    public static class Request {

        @SerializedName("serviceQuality") public final QualityOfService qos;

        public Request(QualityOfService qos) {
            this.qos = qos;
        }
    }

    public static class Response {

        @SerializedName("serviceQuality") public final Data data;

        public Response(Data data) {
            this.data = data;
        }

        /**
         * Reads straight through data, with no null check like the one in AgentRequest.Response.
         */
        public String url() { return data.url; }

        public static class Data {
            @SerializedName("url") public final String url;
            public Data(String url) { this.url = url; }
        }
    }

    public static class Nqi {

        @SerializedName("t") public final int timestamp;
        @SerializedName("la") public final int localAudio;
        @SerializedName("lv") public final int localVideo;
        @SerializedName("ra") public final int remoteAudio;
        @SerializedName("rv") public final int remoteVideo;

        /**
         * Copies each sample field by field, so the serialized entry no longer depends on the SDK
         * object.
         */
        public Nqi(Call.StatsHistory.Nqi nqi) {
            this.timestamp = nqi.timestamp;
            this.localAudio = nqi.localAudio;
            this.localVideo = nqi.localVideo;
            this.remoteAudio = nqi.remoteAudio;
            this.remoteVideo = nqi.remoteVideo;
        }
    }

    public static class Fps {

        @SerializedName("t") public final int timestamp;
        @SerializedName("g") public final int gfps;
        @SerializedName("s") public final int sfps;
        @SerializedName("r") public final int rfps;

        /**
         * Copies the timestamp and the three frame-rate values from the SDK sample. They are
         * serialized under the one-letter keys "t", "g", "s" and "r".
         */
        public Fps(Call.StatsHistory.Fps fps) {
            this.timestamp = fps.timestamp;
            this.gfps = fps.gfps;
            this.sfps = fps.sfps;
            this.rfps = fps.rfps;
        }
    }
}
