/*
 * Turns a response message whose keys are package ids into a list of Package objects.
 * ResponseData's constructor calls onInit and then processJsonMessage before this class's
 * constructor body runs. For that reason the list is created in onInit, and the field has no
 * initializer that could reset it afterwards. Each Package copies its fields out of one nested
 * JSON object, and toString prints one line per package.
 */
package com.calterio.voiceguide.data.response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PkgList extends ResponseData {
    /**
     * Keeps the order in which the message keys are iterated; no sorting is applied.
     */
    private ArrayList<Package> listOfPackage;

    public PkgList(String data) throws ResponseDataException {
        super(data);
    }

    public ArrayList<Package> getListOfPackage() {
        return listOfPackage;
    }

    @Override
    protected void onInit() {
        listOfPackage = new ArrayList<Package>();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
        // Each key is a package id, and its value must be a JSON object. A value that is not an
        // object throws JSONException, which ResponseData wraps.
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String id = iter.next().toString();
            JSONObject pkg = jsonObject.getJSONObject(id);
            listOfPackage.add(new Package(id, pkg));
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ResponseData][PkgList]\r\n");
        for (Package p : listOfPackage) {
            sb.append(p.toString());
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * An inner, non-static class, so each Package keeps a reference to the PkgList that built it.
     */
    public final class Package {
        private String id;
        private String name;
        private String fee;
        private String star;
        private URI cover;
        private String langId;
        private String productId;
        private long download;
        private String lasttime;
        private String type;

        /**
         * Every listed key is required, since getString throws on a missing one. The cover link is
         * parsed first, so a bad link fails before any other field is set.
         */
        public Package(String id, JSONObject packageInfo) throws JSONException {
            try {
                cover = new URI(packageInfo.getString("cover"));
            } catch (URISyntaxException e) {
                throw new JSONException("Package json cover or icon url format error");
            }

            this.id = id;
            name = packageInfo.getString("name");
            fee = packageInfo.getString("fee");
            type = packageInfo.getString("type");
            langId = packageInfo.getString("lang_id");
            // The "rank" value is stored as star, the only field with a setter.
            star = packageInfo.getString("rank");
            productId = packageInfo.getString("product_id");
            // The download count arrives as text and is parsed to a long. Non-numeric text throws
            // NumberFormatException, which is not a JSONException and so passes through
            // ResponseData unchanged.
            download = Long.parseLong(packageInfo.getString("download"));
            lasttime = packageInfo.getString("lasttime");
        }

        public String getStar() {
            return star;
        }

        public void setStar(String s) {
            star = s;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFee() {
            return fee;
        }

        public URI getCover() {
            return cover;
        }

        public String getLangId() {
            return langId;
        }

        public String getProductId() {
            return productId;
        }

        public long getDownload() {
            return download;
        }

        public String getLasttime() {
            return lasttime;
        }

        public String getType() {
            return type;
        }

        public String toString() {
            return String.format("[ResponseData][PkgList.Package][id=%s,name=%s,fee=%s,cover=%s," +
                            "lengId=%s,productid=%s,download=%s,lasttime=%s,type=%s]", id, name,
                    fee, cover, langId, productId, download,
                    lasttime, type);
        }
    }
}
