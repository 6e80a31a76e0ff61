/*
 * Holds a report's totals, a per-entry breakdown, per-type totals and per-type best records as
 * plain mutable fields with getters and setters, spread over static and inner nested classes. Best
 * records are split by kind: run, cycling and fitness come as lists of TypeBestItem subclasses,
 * while swim is a single object, and each subclass carries its own detail objects. TypeBest turns
 * the typed lists into TypeBestItem lists by stamping each element with a BEST_ITEM_TYPE_* code
 * and copying its own type into sportType. getSwim stamps the swim object the same way on every
 * read. No method validates or copies data, so nulls and shared references pass through unchanged.
 */
package com.tortavia.cling.map.heatadapter;

import java.util.ArrayList;

public class TrailReportBean {

    /**
     * Codes written into TypeBestItem.itemType so that best records of different kinds can still
     * be told apart once they share one TypeBestItem list: run 10, swim 11, cycling 12, fitness
     * 13. Only TypeBest's list builders and getSwim assign them.
     */
    public static final int BEST_ITEM_TYPE_CYCLING = 12;
    public static final int BEST_ITEM_TYPE_FITNESS = 13;
    public static final int BEST_ITEM_TYPE_RUN = 10;
    public static final int BEST_ITEM_TYPE_SWIM = 11;

    /**
     * Two long values kept beside the int counters; nothing here relates them, checks that start
     * precedes end, or derives days or last from them.
     */
    private long start;
    private long end;
    private int last;
    private int days;
    private int times;
    private int calories;
    private int distance;
    private int coins;

    /**
     * Current-versus-previous pairs for distance and calories; they stay null until a setter runs,
     * so reading this_data or last_data through a getter needs a null check first.
     */
    private CompareData compare_distance;

    private CompareData compare_calories;

    /**
     * Per-entry breakdown; the list reference is stored and returned as given, so changes made
     * through getEvery() show up in this bean.
     */
    private ArrayList<Every> every;

    /**
     * type_total is a flat list of per-type totals, while type_best groups the best records by
     * kind (see TypeBest).
     */
    private ArrayList<TypeTotalItem> type_total;
    private TypeBest type_best;

    public int getCalories() {
        return calories;
    }

    public int getCoins() {
        return coins;
    }

    public CompareData getCompare_calories() {
        return compare_calories;
    }

    public CompareData getCompare_distance() {
        return compare_distance;
    }

    public int getDays() {
        return days;
    }

    public int getDistance() {
        return distance;
    }

    public long getEnd() {
        return end;
    }

    public ArrayList<Every> getEvery() {
        return every;
    }

    public int getLast() {
        return last;
    }

    public long getStart() {
        return start;
    }

    public int getTimes() {
        return times;
    }

    public TypeBest getType_best() {
        return type_best;
    }

    public ArrayList<TypeTotalItem> getType_total() {
        return type_total;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setCompare_calories(CompareData compare_calories) {
        this.compare_calories = compare_calories;
    }

    public void setCompare_distance(CompareData compare_distance) {
        this.compare_distance = compare_distance;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setEvery(ArrayList<Every> every) {
        this.every = every;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setType_best(TypeBest type_best) {
        this.type_best = type_best;
    }

    public void setType_total(ArrayList<TypeTotalItem> type_total) {
        this.type_total = type_total;
    }

    /**
     * Prints every field and nests each child's own toString, so an unset child prints as "null"
     * and a long every list yields one long line.
     */
    @Override public String toString() {
        return "TrailReportBean{"
                + "start="
                + start
                + ", end="
                + end
                + ", last="
                + last
                + ", days="
                + days
                + ", times="
                + times
                + ", calories="
                + calories
                + ", distance="
                + distance
                + ", coins="
                + coins
                + ", compare_distance="
                + compare_distance
                + ", compare_calories="
                + compare_calories
                + ", every="
                + every
                + ", type_total="
                + type_total
                + ", type_best="
                + type_best
                + '}';
    }

    /**
     * Groups best records by kind. The get*List builders return the same objects as TypeBestItem
     * lists with itemType and sportType filled in, so lists of different kinds can be merged and
     * still be told apart by itemType.
     */
    public static class TypeBest {
        /**
         * run, cycling and fitness are lists while swim is one object; all four start null.
         */
        ArrayList<TypeBestRunItem> run;
        ArrayList<TypeBestCyclingItem> cycling;
        TypeBestSwim swim;
        ArrayList<TypeBestFitnessItem> fitness;

        /**
         * Returns a new list holding the very same cycling objects, not copies, after setting each
         * one's itemType to BEST_ITEM_TYPE_CYCLING and its sportType to its own type, so the
         * argument's elements are changed in place. An empty list gives an empty result and a null
         * list throws NullPointerException at size(). Example: items with type 3 and 8 come back
         * in the same order with itemType 12 and sportType 3 and 8.
         */
        public ArrayList<TypeBestItem> getCyclingList(
                ArrayList<TypeBestCyclingItem> typeBestCyclingItems) {
            ArrayList<TypeBestItem> arrayList = new ArrayList<>();
            for (int i = 0; i < typeBestCyclingItems.size(); i++) {
                // Assigning to the base type is only a widening reference conversion, so the
                // element itself is stamped and added.
                TypeBestItem item = typeBestCyclingItems.get(i);
                item.setItemType(BEST_ITEM_TYPE_CYCLING);
                // sportType lives in TypeBestItem while type is declared separately in each
                // subclass, so the value is copied across here for code that sees only
                // TypeBestItem.
                item.setSportType(typeBestCyclingItems.get(i).getType());
                arrayList.add(item);
            }
            return arrayList;
        }

        /**
         * Same steps as getCyclingList with BEST_ITEM_TYPE_RUN: the passed run items are stamped
         * in place and returned in order in a new list; for example, one item of type 4 comes back
         * with itemType 10 and sportType 4.
         */
        public ArrayList<TypeBestItem> getRunList(ArrayList<TypeBestRunItem> typeBestRunItems) {
            ArrayList<TypeBestItem> arrayList = new ArrayList<>();
            for (int i = 0; i < typeBestRunItems.size(); i++) {
                TypeBestItem item = typeBestRunItems.get(i);
                item.setItemType(BEST_ITEM_TYPE_RUN);
                item.setSportType(typeBestRunItems.get(i).getType());
                arrayList.add(item);
            }
            return arrayList;
        }

        /**
         * Same steps for fitness items with BEST_ITEM_TYPE_FITNESS (13); calling it again on the
         * same list writes the same values and returns an equal list.
         */
        public ArrayList<TypeBestItem> getFitnessList(
                ArrayList<TypeBestFitnessItem> typeBestFitnessItems) {
            ArrayList<TypeBestItem> arrayList = new ArrayList<>();
            for (int i = 0; i < typeBestFitnessItems.size(); i++) {
                TypeBestItem item = typeBestFitnessItems.get(i);
                item.setItemType(BEST_ITEM_TYPE_FITNESS);
                item.setSportType(typeBestFitnessItems.get(i).getType());
                arrayList.add(item);
            }
            return arrayList;
        }

        /**
         * These plain getters return the stored lists without stamping; itemType and sportType on
         * their elements keep whatever they held until a get*List builder runs over them.
         */
        public ArrayList<TypeBestCyclingItem> getCycling() {
            return cycling;
        }

        public ArrayList<TypeBestFitnessItem> getFitness() {
            return fitness;
        }

        public ArrayList<TypeBestRunItem> getRun() {
            return run;
        }

        /**
         * Unlike the list getters, this one mutates: each call stamps the swim object with
         * BEST_ITEM_TYPE_SWIM and the fixed sportType 9016 before returning it. TypeBestSwim
         * declares no type field, so sportType comes from a constant rather than from the object.
         * A null swim is returned as null and nothing is stamped.
         */
        public TypeBestSwim getSwim() {
            if (swim != null) {
                swim.setItemType(BEST_ITEM_TYPE_SWIM);
                swim.setSportType(9016);
            }
            return swim;
        }

        public void setCycling(ArrayList<TypeBestCyclingItem> cycling) {
            this.cycling = cycling;
        }

        public void setFitness(ArrayList<TypeBestFitnessItem> fitness) {
            this.fitness = fitness;
        }

        public void setRun(ArrayList<TypeBestRunItem> run) {
            this.run = run;
        }

        /**
         * Stores the reference unstamped; itemType and sportType are set only when getSwim() is
         * read.
         */
        public void setSwim(TypeBestSwim swim) {
            this.swim = swim;
        }

        @Override public String toString() {
            return "TypeBest{"
                    + "run="
                    + run
                    + ", cycling="
                    + cycling
                    + ", swim="
                    + swim
                    + ", fitness="
                    + fitness
                    + '}';
        }
    }

    /**
     * Static nested class, so it can be created without an enclosing TrailReportBean, unlike the
     * inner classes further down.
     */
    public static class TypeTotalItem {
        int type;
        int count;
        /**
         * percent is a double while every other total is int; nothing here checks that the
         * percents across items add up to any total.
         */
        double percent;
        int calories;
        int coins;
        int distance;
        int duration;

        public int getCalories() {
            return calories;
        }

        public int getCoins() {
            return coins;
        }

        public int getCount() {
            return count;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public double getPercent() {
            return percent;
        }

        public int getType() {
            return type;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override public String toString() {
            return "TypeTotalItem{"
                    + "type="
                    + type
                    + ", count="
                    + count
                    + ", percent="
                    + percent
                    + ", calories="
                    + calories
                    + ", coins="
                    + coins
                    + ", distance="
                    + distance
                    + ", duration="
                    + duration
                    + '}';
        }
    }

    /**
     * Inner (non-static) class: each instance holds a reference to an enclosing TrailReportBean
     * and can only be created through one, as in bean.new CompareData(); the same holds for Every
     * and every detail and best-item class below.
     */
    public class CompareData {
        /**
         * Both values default to 0, so an unset comparison reads as zero against zero rather than
         * as missing.
         */
        int this_data;
        int last_data;

        public int getLast_data() {
            return last_data;
        }

        public int getThis_data() {
            return this_data;
        }

        public void setLast_data(int last_data) {
            this.last_data = last_data;
        }

        public void setThis_data(int this_data) {
            this.this_data = this_data;
        }

        @Override public String toString() {
            return "CompareData{"
                    + "this_data="
                    + this_data
                    + ", last_data="
                    + last_data
                    + '}';
        }
    }

    /**
     * One entry of the every list; num is stored as given, and no order or uniqueness of num
     * across entries is enforced.
     */
    public class Every {
        int num;
        int times;
        int calories;
        int distance;
        int coins;

        public int getCalories() {
            return calories;
        }

        public int getCoins() {
            return coins;
        }

        public int getDistance() {
            return distance;
        }

        public int getNum() {
            return num;
        }

        public int getTimes() {
            return times;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        @Override public String toString() {
            return "Every{"
                    + "num="
                    + num
                    + ", times="
                    + times
                    + ", calories="
                    + calories
                    + ", distance="
                    + distance
                    + ", coins="
                    + coins
                    + '}';
        }
    }

    /**
     * Base of all detail classes, holding only detailType; no subclass toString prints it, so it
     * never appears in their output.
     */
    public class TypeBestItemDetail {
        int detailType;

        public int getDetailType() {
            return detailType;
        }

        public void setDetailType(int detailType) {
            this.detailType = detailType;
        }

        @Override public String toString() {
            return "TypeBestItemDetail{" + "detailType=" + detailType + '}';
        }
    }

    /**
     * Detail held by TypeBestFitnessItem for both best_calories and best_duration; unlike the run
     * and cycling details it has no distance.
     */
    public class TypeBestFitnessDetail extends TypeBestItemDetail {
        long time;
        int duration;
        int calories;

        public int getCalories() {
            return calories;
        }

        public int getDuration() {
            return duration;
        }

        public long getTime() {
            return time;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override public String toString() {
            return "TypeBestFitnessDetail{"
                    + "time="
                    + time
                    + ", duration="
                    + duration
                    + ", calories="
                    + calories
                    + '}';
        }
    }

    /**
     * Detail for cycling bests; TypeBestCyclingItem holds two of these, one per record field.
     */
    public class TypeBestCyclingItemDetail extends TypeBestItemDetail {
        long time;
        int distance;
        int duration;

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public long getTime() {
            return time;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override public String toString() {
            return "TypeBestCyclingItemDetail{"
                    + "time="
                    + time
                    + ", distance="
                    + distance
                    + ", duration="
                    + duration
                    + '}';
        }
    }

    /**
     * The same class backs all seven record fields of TypeBestRunItem, so every run record carries
     * all six values, and any value that is never set stays 0.
     */
    public class TypeBestRunItemDetail extends TypeBestItemDetail {
        long time;
        int distance;
        int pace;
        int duration;
        int calories;
        int count;

        public int getCalories() {
            return calories;
        }

        public int getCount() {
            return count;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public int getPace() {
            return pace;
        }

        public long getTime() {
            return time;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setPace(int pace) {
            this.pace = pace;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override public String toString() {
            return "TypeBestRunItemDetail{"
                    + "time="
                    + time
                    + ", distance="
                    + distance
                    + ", pace="
                    + pace
                    + ", duration="
                    + duration
                    + ", calories="
                    + calories
                    + ", count="
                    + count
                    + '}';
        }
    }

    /**
     * Run best records. The seven detail fields are independent and each may be null; getRunList
     * reads type and copies it into the inherited sportType.
     */
    public class TypeBestRunItem extends TypeBestItem {


        TypeBestRunItemDetail best_distance;
        TypeBestRunItemDetail best_pace;
        TypeBestRunItemDetail best_duration;
        TypeBestRunItemDetail km_5;
        TypeBestRunItemDetail km_10;
        TypeBestRunItemDetail km_21;
        TypeBestRunItemDetail km_42;

        /**
         * Separate from the inherited sportType; only getRunList links the two, so sportType stays
         * 0 on an item that has not passed through it.
         */
        int type;

        public TypeBestRunItemDetail getBest_distance() {
            return best_distance;
        }

        public TypeBestRunItemDetail getBest_duration() {
            return best_duration;
        }

        public TypeBestRunItemDetail getBest_pace() {
            return best_pace;
        }

        public TypeBestRunItemDetail getKm_10() {
            return km_10;
        }

        public TypeBestRunItemDetail getKm_21() {
            return km_21;
        }

        public TypeBestRunItemDetail getKm_42() {
            return km_42;
        }

        public TypeBestRunItemDetail getKm_5() {
            return km_5;
        }

        public int getType() {
            return type;
        }

        public void setBest_distance(TypeBestRunItemDetail best_distance) {
            this.best_distance = best_distance;
        }

        public void setBest_duration(TypeBestRunItemDetail best_duration) {
            this.best_duration = best_duration;
        }

        public void setBest_pace(TypeBestRunItemDetail best_pace) {
            this.best_pace = best_pace;
        }

        public void setKm_10(TypeBestRunItemDetail km_10) {
            this.km_10 = km_10;
        }

        public void setKm_21(TypeBestRunItemDetail km_21) {
            this.km_21 = km_21;
        }

        public void setKm_42(TypeBestRunItemDetail km_42) {
            this.km_42 = km_42;
        }

        public void setKm_5(TypeBestRunItemDetail km_5) {
            this.km_5 = km_5;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Prints the inherited itemType, sportType and calories first; it can read them directly
         * because TypeBestItem's fields are package-private and this class sits in the same
         * package.
         */
        @Override public String toString() {
            return "TypeBestRunItem{"
                    + "itemType="
                    + itemType
                    + ", sportType="
                    + sportType
                    + ", calories="
                    + calories
                    + "type="
                    + type
                    + ", best_distance="
                    + best_distance
                    + ", best_pace="
                    + best_pace
                    + ", best_duration="
                    + best_duration
                    + ", km_5="
                    + km_5
                    + ", km_10="
                    + km_10
                    + ", km_21="
                    + km_21
                    + ", km_42="
                    + km_42
                    + '}';
        }
    }

    /**
     * Cycling best records with two detail fields; getCyclingList copies type into sportType.
     */
    public class TypeBestCyclingItem extends TypeBestItem {


        TypeBestCyclingItemDetail best_distance;
        TypeBestCyclingItemDetail best_duration;
        int type;

        public TypeBestCyclingItemDetail getBest_distance() {
            return best_distance;
        }

        public TypeBestCyclingItemDetail getBest_duration() {
            return best_duration;
        }

        public int getType() {
            return type;
        }

        public void setBest_distance(TypeBestCyclingItemDetail best_distance) {
            this.best_distance = best_distance;
        }

        public void setBest_duration(TypeBestCyclingItemDetail best_duration) {
            this.best_duration = best_duration;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override public String toString() {
            return "TypeBestCyclingItem{"
                    + "itemType="
                    + itemType
                    + ", sportType="
                    + sportType
                    + ", calories="
                    + calories
                    + "type="
                    + type
                    + ", best_distance="
                    + best_distance
                    + ", best_duration="
                    + best_duration
                    + '}';
        }
    }

    /**
     * Fitness best records, whose two detail fields both use TypeBestFitnessDetail; getFitnessList
     * copies type into sportType.
     */
    public class TypeBestFitnessItem extends TypeBestItem {


        TypeBestFitnessDetail best_calories;
        TypeBestFitnessDetail best_duration;
        int type;

        public TypeBestFitnessDetail getBest_calories() {
            return best_calories;
        }

        public TypeBestFitnessDetail getBest_duration() {
            return best_duration;
        }

        public int getType() {
            return type;
        }

        public void setBest_calories(TypeBestFitnessDetail best_calories) {
            this.best_calories = best_calories;
        }

        public void setBest_duration(TypeBestFitnessDetail best_duration) {
            this.best_duration = best_duration;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override public String toString() {
            return "TypeBestFitnessItem{"
                    + "itemType="
                    + itemType
                    + ", sportType="
                    + sportType
                    + ", calories="
                    + calories
                    + "type="
                    + type
                    + ", best_calories="
                    + best_calories
                    + ", best_duration="
                    + best_duration
                    + '}';
        }
    }

    /**
     * Swim detail, held three times by TypeBestSwim; its toString prints swolf and stroke before
     * time and duration, which differs from the field order.
     */
    public class TypeBestSwimDetail extends TypeBestItemDetail {

        long time;
        int duration;
        int swolf;
        int stroke;

        public int getDuration() {
            return duration;
        }

        public int getStroke() {
            return stroke;
        }

        public int getSwolf() {
            return swolf;
        }

        public long getTime() {
            return time;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setStroke(int stroke) {
            this.stroke = stroke;
        }

        public void setSwolf(int swolf) {
            this.swolf = swolf;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override public String toString() {
            return "TypeBestSwimDetail{"
                    + "swolf="
                    + swolf
                    + ", stroke="
                    + stroke
                    + ", time="
                    + time
                    + ", duration="
                    + duration
                    + '}';
        }
    }

    /**
     * The only best kind kept as a single object rather than a list; it has no type field, so
     * TypeBest.getSwim supplies its sportType.
     */
    public class TypeBestSwim extends TypeBestItem {


        TypeBestSwimDetail best_duration;
        TypeBestSwimDetail best_stroke;
        TypeBestSwimDetail best_swolf;

        public TypeBestSwimDetail getBest_duration() {
            return best_duration;
        }

        public TypeBestSwimDetail getBest_stroke() {
            return best_stroke;
        }

        public TypeBestSwimDetail getBest_swolf() {
            return best_swolf;
        }

        public void setBest_duration(TypeBestSwimDetail best_duration) {
            this.best_duration = best_duration;
        }

        public void setBest_stroke(TypeBestSwimDetail best_stroke) {
            this.best_stroke = best_stroke;
        }

        public void setBest_swolf(TypeBestSwimDetail best_swolf) {
            this.best_swolf = best_swolf;
        }

        @Override public String toString() {
            return "TypeBestSwim{"
                    + "itemType="
                    + itemType
                    + ", sportType="
                    + sportType
                    + ", calories="
                    + calories
                    + "best_stroke="
                    + best_stroke
                    + ", best_swolf="
                    + best_swolf
                    + ", best_duration="
                    + best_duration
                    + '}';
        }
    }

    /**
     * Common base of the run, cycling, fitness and swim bests, which lets them share one list
     * type; its fields are package-private and subclass toString methods read them directly.
     */
    public class TypeBestItem {
        /**
         * itemType is 0 until TypeBest stamps a BEST_ITEM_TYPE_* code; sportType then holds the
         * subclass's type, or 9016 for swim.
         */
        int itemType;
        int sportType;
        /**
         * calories is set only through setCalories; no builder in TypeBest touches it.
         */
        int calories;

        public int getCalories() {
            return calories;
        }

        public int getItemType() {
            return itemType;
        }

        public int getSportType() {
            return sportType;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setSportType(int sportType) {
            this.sportType = sportType;
        }

        /**
         * Every subclass overrides this, so it runs only for a plain TypeBestItem instance.
         */
        @Override public String toString() {
            return "TypeBestItem{"
                    + "itemType="
                    + itemType
                    + ", sportType="
                    + sportType
                    + ", calories="
                    + calories
                    + '}';
        }
    }
}
