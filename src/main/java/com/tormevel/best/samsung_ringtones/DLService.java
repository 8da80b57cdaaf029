/*
 * Static helpers that fetch JSON from URLs built by URLBuilder and turn it into Ringtone or Notify
 * lists with Gson. Every request passes through getSource, which returns an empty string instead
 * of throwing. The parsing methods catch their own errors and return what they collected, so a
 * failed request usually shows up as an empty list. Keywords are cached in a static list after the
 * first successful fetch.
 */
package com.tormevel.best.samsung_ringtones;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DLService {
    private static final String TAG = DLService.class.getName();
    public static String urlCountry="";
    public static String urlServerInfo="";
    public static String urlDefaultInfo="";
    public static String getSource(ABSURL url) {
        return getSource(url,true);
    }

    /**
     * useCache picks HTRQ.sendGet, otherwise sendGetServer; if that throws, sendGetServer is tried
     * once more, and a second failure gives "".
     */
    public static String getSource(ABSURL url, boolean useCache) {
        String response="";
        try {
            if(useCache){
                response = HTRQ.sendGet(url.url());
            }else{
                response = HTRQ.sendGetServer(url.url());
            }

        }catch (Exception e){
            UTS.LOG(e,TAG, "Exception");
            try {
                response = HTRQ.sendGetServer(url.url());
            }catch (Exception ex){
                UTS.LOG(ex,TAG, "Exception");
                response = "";
            }
        }
        return response;
    }
    private static String urlEncoder(String param){
        try{
            // Spaces become %20 rather than +, so "love song" gives "love%20song"; on an encoding
            // error the untrimmed input is returned.
            param=  URLEncoder.encode(param.trim(),"UTF-8").replace("+", "%20");
        }catch (Exception e){}
        return param;
    }
    public static List<Ringtone> searchRingtone(String queryString, int pageIndex) {
        // queryString must be non-null, since trim() runs here before any try block.
        return getRingtones(URLBuilder.getInstance().search().with(urlEncoder(queryString.trim())).page(pageIndex));
    }

    private static List<Ringtone> getRingtones(ABSURL url){
        List<Ringtone> arrays = new ArrayList<>();
        try {
            String source = getSource(url);
            if (source != null && !source.isEmpty()) {
                Gson gson = new Gson();
                ObjectJson<Ringtone> rootJson = gson.fromJson(source, ObjectJson.getType(Ringtone.class));
                // Each item is marked online; an exception partway through keeps the items added
                // so far.
                for (Ringtone ringtone : rootJson.getData()) {
                    arrays.add(ringtone.online(true));
                }
            }
        }catch (Exception e){
            UTS.LOG(e, TAG, "Exception");
        }
        return arrays;
    }
    public static List<Ringtone> topnewRingtone() {
        return getRingtones(URLBuilder.getInstance().topnew());
    }
    public static List<Ringtone> topdownRingtone() {
        return getRingtones(URLBuilder.getInstance().topdown());
    }
    public static List<Ringtone> getSuggestion(String query, int size) {
        List<Ringtone> arrays = new ArrayList<>();
        try {
            // Unlike searchRingtone, plain URLEncoder turns spaces into +, and suggestions are not
            // marked online.
            String response = getSource(URLBuilder.getInstance().suggestion().with(URLEncoder.encode(query.trim(), "UTF-8")).size(size));
            if(response != null && response.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<Ringtone> rootJson = gson.fromJson(response, ObjectJson.getType(Ringtone.class));
                arrays.addAll(rootJson.getData());
            }
        }catch (Exception e){
            UTS.LOG(e, "getSuggestion", "Exception");
        }
        return arrays;
    }

    public static List<Notify> getNotifies(String from, String to, String type,Set<String> ignoreIds){
        List<Notify> arrays = new ArrayList<>();
        try {
            // useCache is false here, and the ignored ids go to the server as one comma-joined
            // list.
            String response = getSource(URLBuilder.getInstance().notifies()
                    .from(from)
                    .to(to)
                    .type(type)
                    .sent(UTS.join(",",ignoreIds))
                    .end(),false);
            if(response != null && response.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<Notify> rootJson = gson.fromJson(response, ObjectJson.getType(Notify.class));
                // Results are also filtered on the client, dropping any notify whose id is in
                // ignoreIds.
                if(!ignoreIds.isEmpty()){
                    List<Notify> list= rootJson.getData();
                    for (Notify notify:list){
                        if(!ignoreIds.contains(notify.getId())){
                            arrays.add(notify);
                        }
                    }
                }else{
                    arrays.addAll(rootJson.getData());
                }
            }
        }catch (Exception e){
            UTS.LOG(e, "getNotifies", "Exception");
        }
        return arrays;
    }
    public static List<Ringtone> keywords=new ArrayList<>();
    public static List<Ringtone> getKeywords() {
        // A non-empty cached list is returned as is; an empty one means no successful fetch yet,
        // so the request is repeated.
        if(keywords!=null&& keywords.size()>0){
            return keywords;
        }
        try {
            String response = getSource(URLBuilder.getInstance().keywords());
            if(response != null && response.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<LinkedTreeMap<String,String>> rootJson = gson.fromJson(response, ObjectJson.getType(LinkedTreeMap.class));
                if(rootJson.getData().size()>0){
                    // Only the first data item's keyword field is used: "a, b" yields entries
                    // search_trends, a and b, each trimmed.
                    String datas = rootJson.getData().get(0).get("keyword");
                    keywords = new ArrayList<>();
                    // The first entry is a search_trends header with a null third argument, unlike
                    // the keyword entries, which get "".
                    keywords.add(Ringtone.newRingtone("","search_trends",null));
                    for (String data : datas.split(",")) {
                        data=data.trim();
                        keywords.add(Ringtone.newRingtone("",data,""));
                    }
                }
            }
        }catch (Exception e){
            UTS.LOG(e, "getKeywords", "Exception");
        }
        return keywords;
    }
}
