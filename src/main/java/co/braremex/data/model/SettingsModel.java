/*
 * Response whose row holds server settings read as plain values. These cover the minimum version
 * for an update popup, withdrawal minimum, coin conversion rates, invite SMS coin, texts, limits
 * and flags, sharing flags and coins, recording time, review coin, and creator follower and coin
 * thresholds.
 */
package co.braremex.data.model;

public class SettingsModel extends CommonBase {

    public Row row;

    public class Row {
        public String update_popup_min_ver;
        public int min_withdraw;
        public float coin_to_credit;
        public float coin_to_dollar;
        public float invite_sms_coin;
        /**
         * Two invite text variants, told apart by the ko and en suffixes.
         */
        public String invite_sms_text_ko;
        public String invite_sms_text_en;
        public int invite_sms_max;
        public boolean invite_sms_show;
        public int invite_sms_percent;
        public boolean post_share_show;
        public boolean post_gallery_paid;
        public int tumblr_share_coin;
        public int recording_video_time;
        public int google_review_coin;
        public String tumblr_share_tag;
        public String tumblr_share_text;
        public String tumblr_share_img_url;
        public int advanced_creator_followers;
        public int advanced_creator_maxcoin;
        public int beginner_creator_maxcoin;
    }

}
