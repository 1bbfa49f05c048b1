package com.pelsatra.reader.gsonbean;

import java.util.List;

/**
 * Gson model of /index/recommend/book_popup: the books offered in the reader's "shield" popup
 * and the rules for showing it. Field names are the JSON keys.
 */
public class ShieldBookBean {
    public String ServerNo;
    public ResultDataBean ResultData;

    public static class ResultDataBean {
        public int status;
        public RecommendDataBean recommend_data;
        public ConfigBean config;

        public static class RecommendDataBean {
            public List<ListBean> list;

            public static class ListBean {
                public int wid;
                public String h_url;
                public String title;
                public String rec_title;
                public String description;
                public String rec_text;
            }
        }

        /**
         * start_time/end_time: seconds; no_show: chapters read before the popup may show;
         * day_times: shows per day; pop_time: passed to the popup; bt_time: minutes between shows.
         */
        public static class ConfigBean {
            public int start_time;
            public int end_time;
            public String no_show;
            public String day_times;
            public String pop_time;
            public String bt_time;
        }
    }
}
