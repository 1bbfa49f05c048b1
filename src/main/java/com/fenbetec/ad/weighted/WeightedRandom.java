/*
 * Picks one item at random, with a chance in proportion to its weight. addItems turns the given
 * weights into running totals and keeps the list sorted from the largest total down. pick draws a
 * number in 1..totalRate and walks that list to find the item whose range holds it.
 */
package com.fenbetec.ad.weighted;

import com.fenbetec.ad.AdManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 对加权概率进行处理
 */
public final class WeightedRandom<T> {


    /**
     * Sum of all weights added so far. After any non-empty add it equals the first item's running
     * total.
     */
    int totalRate = 0;
    List<WeightedItem<T>> items = new ArrayList<>();

    /**
     * 添加元素集合
     */
    public void addItems(List<WeightedItem<T>> items) {

        if( items == null ){
            return;
        }

        if( items.isEmpty() ){
            return;
        }
        // The WeightedItem objects passed in are shared, not copied, and their rate fields are
        // rewritten as running totals, so the same list must not be added twice.
        int oldSize = this.items.size();
        this.items.addAll(items);
        if (this.items == null) {
            return;
        }
        if (this.items.isEmpty()) {
            return;
        }

        // Example: adding A:2 and B:3 to an empty picker gives A:2, B:5 and totalRate 5. A later
        // C:1 becomes 6.
        this.items.get(oldSize).rate += totalRate;
        for (int i = oldSize + 1; i < this.items.size(); i++) {
            this.items.get(i).rate += this.items.get(i - 1).rate;
        }

        totalRate = this.items.get(this.items.size()-1).rate;
        // The old items are stored in descending order, so flipping them first makes the whole
        // list ascending and the final flip makes it descending: [B5, A2] plus C6 becomes [C6, B5,
        // A2].
        Collections.reverse(this.items.subList(0, oldSize));
        Collections.reverse(this.items);

        StringBuilder logMsg = new StringBuilder();
        for (WeightedItem<T> item : this.items) {
            logMsg.append(" t:["+item.rate+" ,"+item.data+"]");
        }
        AdManager.logMessage("ADD："+logMsg.toString());
    }

    /**
     * 随机选择一项
     */
    public T pick() {
        if( items == null ){
            return null;
        }

        if( items.isEmpty() ){
            return null;
        }


        // With no positive total, every item is equally likely.
        if( totalRate <= 0 ){
            return items.get(new Random().nextInt( items.size())).data;
        }

        int select = new Random().nextInt(totalRate) + 1;
        // Item i-1 owns the draws above item i's total, up to its own total. With [B5, A2], draws
        // 3..5 return B and draws 1..2 fall through to the last item, A, matching weights 3 and 2.
        for (int i = 1; i < items.size(); i++) {
            if (select > items.get(i).rate) {
                AdManager.logMessage("ADD："+select+" ret:"+items.get(i - 1).data);
                return items.get(i - 1).data;
            }
        }
        AdManager.logMessage("ADD："+select+" ret:"+items.get(items.size() - 1).data);
        return items.get(items.size() - 1).data;
    }


    public static class WeightedItem<T> implements Serializable{

        /**
         * 累计
         */
        int rate ;
        T data ;

        public WeightedItem(T data,int rate) {
            this.data = data;
            this.rate = rate;
        }

        public T getData() {
            return data;
        }
    }
}
