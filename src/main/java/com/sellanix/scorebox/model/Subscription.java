/*
 * Sugar ORM record that stores a subscription id and its key string.
 */
package com.sellanix.scorebox.model;

import com.orm.SugarRecord;

public class Subscription extends SugarRecord<Subscription> {
    public String subscriptionId;
    public String subscriptionKey;
}
