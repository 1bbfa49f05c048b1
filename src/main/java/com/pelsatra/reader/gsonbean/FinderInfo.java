package com.pelsatra.reader.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson bean of the /index/infomation/list answer: the server number and, under ResultData, the
 * three feed sections up, new and list.
 */
public class FinderInfo {

    public String ServerNo;

    public ResultDataBean ResultData;

    public static class ResultDataBean {
        public int status;
        public String msg;
        /** pinned entries */
        public List<Info> up = new ArrayList<>();
        /** new entries; "new" is a Java keyword, hence the field name */
        @SerializedName("new")
        public List<Info> newX = new ArrayList<>();
        public List<Info> list = new ArrayList<>();
    }

    /**
     * One feed entry. type is set by the feed itself (0 up, 1 new, 2 list), the other fields come
     * from the server.
     */
    public static class Info {
        public int type;
        public String id;
        public String wid;
        public String content;
        public String sort;
        /** "0" opens the book detail page, any other chapter id opens the reader */
        public String cid;
        /** "1" text only, "2" one big image, "3" three images, "4" left image */
        public String img_type;
        public String author;
        public String rank_num;
        public int rank_p;
        public List<String> images;

        public Info() {
        }
    }
}
