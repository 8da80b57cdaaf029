/*
 * URLBuilder assembles ringtone-server URLs from static format patterns and per-instance server,
 * notify server, storage, language tag and device id. One shared instance is kept in a static
 * field: newInstance replaces it from CommonInfo, and getInstance lazily creates one from
 * DEFAULT_SERVER and DEFAULT_STORAGE if none exists. Callers get a small builder (search,
 * suggestion, download, notifies, request, or the ABSURL shortcuts) and call url(). Nearly every
 * url() reads server, lang and androidId from the current shared instance rather than from the
 * builder that made it. The static patterns must be assigned before url() runs, because
 * String.format fills them in a fixed argument order.
 */
package com.tormevel.best.samsung_ringtones;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class URLBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String server = null;
    private String serverNtf = null;
    private String storage = null;
    private String lang = "en_OT";
    private String androidId = "";
    private static URLBuilder instance = null;
    /**
     * The patterns start empty and are format strings; each caller fixes the argument order, e.g.
     * SimpleToURL supplies lang, androidId, then token.
     */
    public static String
            DEFAULT_SERVER = "",
            DEFAULT_STORAGE = "",
            pattern = "",
            keywordPattern = "",
            notifyPattern = "",
            downloadPattern = "",
            moreAppPattern = "",
            topdownPattern = "",
            topnewPattern = "";

    public static String clickadvertis = "";
    public static String requestRingtone = "";
    private URLBuilder(String dm, String storage, String lang, String country, String androidId) {
        super();
        this.server = dm;
        this.serverNtf = dm;
        this.lang = lang + "_" + country;
        this.androidId = androidId;
        String ringstorage = "/ringstorage/";
        if (!storage.contains("ringserver.example") && storage.indexOf(ringstorage) >= 0) {
            this.storage = storage;
        } else if (storage.contains("ringserver.example") && storage.indexOf(ringstorage) < 0) {
            this.storage = storage + country + ringstorage;
        } else if (storage.indexOf(ringstorage) < 0) {
            this.storage = storage + ringstorage;
        } else {
            this.storage = storage;
        }

    }

    /**
     * serverNtf is set after construction because the constructor copies the main server into it.
     */
    public static URLBuilder newInstance(CommonInfo mCommonInfo, String lang, String country, String androidId) {
        URLBuilder.instance = new URLBuilder(mCommonInfo.getServer(), mCommonInfo.getStorage(), lang, country, androidId);
        instance.serverNtf = mCommonInfo.getServerNtf();
        return instance;
    }

    /**
     * Double-checked creation so concurrent first callers build a single default instance; an
     * instance set by newInstance is returned as is.
     */
    public static URLBuilder getInstance() {
        if (URLBuilder.instance == null) {
            synchronized (URLBuilder.class) {
                if (URLBuilder.instance == null) {
                    URLBuilder.instance = new URLBuilder(DEFAULT_SERVER, DEFAULT_STORAGE, "en", "OT", MainApplication.ANDROID_ID);
                }
            }
        }
        return instance;
    }

    public Search search() {
        return new Search();
    }

    public Suggestion suggestion() {
        return new Suggestion();
    }

    public Download download() {
        return new Download();
    }

    public NotifyLoader notifies() {
        return new NotifyLoader();
    }

    public RequestUrl getRequetUrl(ModelRequest mModelRequest) {
        return new RequestUrl(mModelRequest);
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getStorage() {
        return storage;
    }

    @Override
    public String toString() {
        // If Gson serialization throws, a hand-built JSON-like text of the main fields is returned
        // instead.
        String json = "";
        try {
            json = new Gson().toJson(this,
                    new TypeToken<URLBuilder>() {

                    }.getType());
        } catch (Exception e) {
            json = "{\n domain:" + server + ",\n storage: " + storage + ",\n lang: " + lang + ",\n androidId: " + androidId + "\n}";
        }
        return json;
    }

    public ABSURL keywords() {
        return new SimpleToURL(keywordPattern);

    }

    public ABSURL moreApps() {
        return new SimpleToURL(moreAppPattern);
    }

    public ABSURL topnew() {
        return new SimpleToURL(topnewPattern);
    }

    public ABSURL topdown() {
        return new SimpleToURL(topdownPattern);
    }


    /**
     * The anonymous subclass overrides url() to put advid first, ahead of lang, androidId and
     * token.
     */
    public ABSURL clickadvertis(final String advid) {
        return new SimpleToURL(clickadvertis) {
            @Override
            public String url() {
                URLBuilder builder = URLBuilder.getInstance();
                return builder.server + String.format(urlPattern, advid, builder.lang, builder.androidId, UTS.getToken(null));
            }
        };
    }



    /**
     * Formats its pattern with lang, androidId and token, prefixed by the shared instance's
     * server.
     */
    private class SimpleToURL extends ABSURL {
        public String urlPattern;

        public SimpleToURL(String url) {
            urlPattern = url;
        }

        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();
            return builder.server + String.format(urlPattern, builder.lang, builder.androidId, UTS.getToken(null));
        }
    }

    /**
     * Common shape for the factories: with(key) returns a URL object of type K for that key.
     */
    public abstract class T<K extends ABSURL> {
        public abstract K with(String key);
    }

    public class Suggestion extends T<SuggestionURL> {

        @Override
        public SuggestionURL with(String keyword) {
            return new SuggestionURL(keyword);
        }


    }

    public class RequestUrl extends ABSURL {
        private ModelRequest mModelRequest;
        public RequestUrl(ModelRequest mModelRequest){
            this.mModelRequest = mModelRequest;
        }
        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();
            // Argument order is request type, title, the getSigler value, email, lang, androidId,
            // token, and the requestRingtone pattern must match it.
            return builder.getServer() + String.format(requestRingtone, mModelRequest.getRequestType(), mModelRequest.getTitle(), mModelRequest.getSigler(), mModelRequest.getEmail(), builder.lang, builder.androidId, UTS.getToken(null));
        }
    }


    public class SuggestionURL extends ABSURL {
        private static final String TYPE_SUGGESTION = "suggestion";
        private String keyWord = "";
        /**
         * Used directly as the result count; suggestions always start at offset "0".
         */
        private int size = 1;

        public SuggestionURL(String keyWord) {
            this.keyWord = keyWord;
        }

        public SuggestionURL size(int size) {
            this.size = size;
            return this;
        }


        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();
            // Shares the search pattern: type, keyword, lang, offset, limit, androidId, token.
            return builder.server + String.format(pattern, TYPE_SUGGESTION, keyWord, builder.lang, "0", String.valueOf(size), builder.androidId, UTS.getToken(null));
        }
    }

    public class Search extends T<SearchURL> {

        @Override
        public SearchURL with(String keyword) {
            return new SearchURL(keyword);
        }


    }

    public class SearchURL extends ABSURL {
        private static final String TYPE_SEARCH = "ringtones";
        private String keyWord = "";
        /**
         * One-based page number used to derive the offset.
         */
        private int page = 1;

        public SearchURL(String keyWord) {
            this.keyWord = keyWord;
        }

        public SearchURL page(int page) {
            this.page = page;
            return this;
        }

        @Override
        public String url() {
            int limit = 20;
            // Fixed page size of 20: page 1 gives offset 0, page 3 gives offset 40. Page 0 would
            // give -20.
            int offset = limit * (this.page - 1);

            URLBuilder builder = URLBuilder.getInstance();
            return builder.server + String.format(pattern, TYPE_SEARCH, keyWord, builder.lang, String.valueOf(offset), String.valueOf(limit), builder.androidId, UTS.getToken(null));
        }
    }

    public class Download extends T<DownloadURL> {
        @Override
        public DownloadURL with(String path) {
            return new DownloadURL(path);
        }

        /**
         * Builds a DownloadURL with a null path, so url() falls through to the downId branch.
         */
        public DownloadURL callbackWidth(String downId) {
            return new DownloadURL().downId(downId);
        }
    }


    public class DownloadURL extends ABSURL {
        private String path = "";
        private String downId = null;

        /**
         * A null path makes url() use downId instead of storage.
         */
        public DownloadURL() {
            path = null;
        }

        public DownloadURL(String path) {
            this.path = path;
        }

        public DownloadURL downId(String downId) {
            this.downId = downId;
            return this;
        }

        @Override
        public String url() {
            // A non-empty path wins over downId; if both are null or empty the result is null.
            String result = null;
            if (path != null && !path.isEmpty()) {
                // Uses the storage of the enclosing instance that created this object, not the
                // current shared one.
                result = URLBuilder.this.storage + path;
            } else if (downId != null && !downId.isEmpty()) {
                URLBuilder builder = URLBuilder.getInstance();
                // downloadPattern receives downId, lang, androidId and token in that order.
                result = builder.server + String.format(downloadPattern, downId, builder.lang, builder.androidId, UTS.getToken(null));
            }
            return result;
        }
    }

    /**
     * Wraps a single NotifyURL; the setters chain on it and end() hands back that same object.
     */
    public class NotifyLoader {
        NotifyURL notifyURL = null;


        public NotifyLoader() {
            notifyURL = new NotifyURL();
        }

        public NotifyLoader from(String from) {
            this.notifyURL.setFrom(from);
            return this;
        }

        public NotifyLoader to(String to) {
            this.notifyURL.setTo(to);
            return this;
        }

        public NotifyLoader sent(String id) {
            this.notifyURL.setSent(id);
            return this;
        }

        /**
         * Package-private, unlike the other setters, so only code in this package can change the
         * type.
         */
        NotifyLoader type(String type) {
            notifyURL.setType(type);
            return this;
        }

        public NotifyURL end() {
            return notifyURL;
        }
    }

    public class NotifyURL extends ABSURL {
        private String from;
        private String to;
        /**
         * type stays "none" unless set; from, to and sentid stay null until their setters are
         * called.
         */
        private String sentid, type = "none";

        @Override
        public String url() {
            URLBuilder builder = URLBuilder.getInstance();
            // Uses serverNtf rather than server, so notifications can go to a separate host.
            return builder.serverNtf + String.format(notifyPattern, builder.lang, this.from, this.to, this.type, this.sentid, builder.androidId, UTS.getToken(null));
        }


        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setSent(String sentid) {
            // An empty id is sent as "0"; a null id throws NullPointerException at isEmpty.
            this.sentid = sentid.isEmpty() ? "0" : sentid;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
