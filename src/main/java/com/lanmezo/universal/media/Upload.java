/*
 * Builds the JSON body for a media upload as Gson-mapped classes: a Request wraps one Data object,
 * and Data is built once from a Metadata record plus an already encoded content string. Data turns
 * raw metadata into wire form. The elapsed call time becomes hours:minutes:seconds, the capture
 * time becomes a date-time string, and the origin enum becomes a lower-case word. Response
 * declares no fields, so nothing from a reply body is mapped.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class Upload {

  public static class Request {

    /**
     * The whole Data object is nested under this single key in the request JSON.
     */
    @SerializedName("uploadPicture")
    final Data data;

    public Request(@NonNull Metadata metadata, @NonNull String content) {
      this.data = new Data(metadata, content);
    }

    @Override
    public String toString() {
      return "Request{" +
          "data=" + data +
          '}';
    }

    public static class Data {

      static private final String BASE64_ANDROID = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAMAAAAoLQ9TAAAACVBMVEWkxjn///+qykWo8KzNAAAAM0lEQVQYlWNgBAIGRkY4BWEzMDEAAbIomA9XwQAHuARQAFgvQgUSSYkAke4AMZH9glcAAER6AHsbcXoqAAAAAElFTkSuQmCC";
      static private final String ELAPSED_TIME_FORMAT = "%02d:%02d:%02d";
      /**
       * 24-hour pattern with the US locale so digits stay ASCII whatever the device language; it
       * formats in the JVM default time zone, and one instance is shared by every Data.
       */
      static private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

      @SerializedName("usecase")
      final int usecaseId;

      @SerializedName("content")
      final String content;

      @SerializedName("call_duration")
      final String timecode;

      @SerializedName("reference")
      final String reference;

      @SerializedName("case_id")
      final String caseReportId;

      @SerializedName("origin")
      final String origin;

      @SerializedName("latitude")
      final Double lat;

      @SerializedName("longitude")
      final Double lng;

      @SerializedName("timestamp")
      final String timestamp;


      public Data(@NonNull Metadata metadata, @NonNull String content) {
        // Date reads metadata.timestamp as epoch milliseconds.
        Date date = new Date(metadata.timestamp);
        this.usecaseId = metadata.usecaseId;
        this.content = content;
        this.timecode = elapsedTime(metadata.timecode);
        this.reference = metadata.reference;
        this.caseReportId = metadata.caseReportId;
        this.origin = parseOrigin(metadata.origin);
        // A coordinate of exactly 0 counts as absent and is sent as null instead of 0; each axis
        // is checked on its own, so lat 0 with a real lng gives null and that lng.
        this.lat = (metadata.lat != 0) ? metadata.lat : null;
        this.lng = (metadata.lng != 0) ? metadata.lng : null;
        this.timestamp = DATE_FORMAT.format(date);
      }

      /**
       * Splits milliseconds into whole hours, leftover minutes and leftover seconds by subtracting
       * the larger units; 3,723,500 ms gives 1 h, 62-60=2 min and 3723-3720=3 s, so "01:02:03".
       * The half second is truncated, and hours above 99 print with more digits.
       */
      static String elapsedTime(long time) {
        return String.format(Locale.US, ELAPSED_TIME_FORMAT, TimeUnit.MILLISECONDS.toHours(time),
            TimeUnit.MILLISECONDS.toMinutes(time) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
            TimeUnit.MILLISECONDS.toSeconds(time) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
      }

      static String parseOrigin(Metadata.Origin origin) {
        // Null is mapped to UNKNOWN first because a switch on a null enum throws
        // NullPointerException.
        if (origin == null) origin = Metadata.Origin.UNKNOWN;
        switch (origin) {
          case CAMERA: return "camera";
          case PHOTO: return "photo";
          case VIDEO: return "video";
          case PICTURE: return "picture";
          case URL: return "url";
          // UNKNOWN and any unlisted constant send an empty string.
          default: return "";
        }
      }

      @Override
      public String toString() {
        // content is left out, so logging a request does not print the encoded payload.
        return "Data{" +
            "usecaseId=" + usecaseId +
            ", origin='" + origin + '\'' +
            ", caseReportId='" + caseReportId + '\'' +
            ", reference='" + reference + '\'' +
            ", lat=" + lat +
            ", lng=" + lng +
            ", timestamp='" + timestamp + '\'' +
            ", timecode='" + timecode + '\'' +
            '}';
      }
    }
  }

  public static class Response {
  }
}
