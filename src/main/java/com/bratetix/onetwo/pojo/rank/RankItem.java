/*
 * Serializable record with the same fields as ContributionItem: gift and item data, consumer and
 * receiver ids, string totals and timestamps, and both users embedded as User objects. The two
 * types are separate, so a value of one cannot be used as the other.
 */
package com.bratetix.onetwo.pojo.rank;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class RankItem implements Serializable {

    public String id;
    public String giftname;
    public String giftimage;
    public String item_id;
    public String item_num;
    public String consumer_id;
    public String receiver_id;
    public String item_all_balance;
    public String created_at;
    public String updated_at;
    public String receiver_got_ticket;
    public String total;
    public User consumer;
    public User receiver;

}
