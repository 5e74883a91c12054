// Stand-in for the meeting module's history row bean (the maker's, not rebuilt); filled from JSON by Gson.
package cn.rongcloud.sealmeeting.bean.repo;

public class MeetingHistoryRepo {

    private String id;
    private String subject;
    private String number;
    private long startDt;
    private long endDt;
    private int status;
    /** Start of the day-title row this meeting sits under. */
    private long titleStartDt;
    /** Row of this meeting within its day, and the day's meeting count. */
    private int row;
    private int count;
    private int itemType;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getNumber() {
        return number;
    }

    public long getStartDt() {
        return startDt;
    }

    public long getEndDt() {
        return endDt;
    }

    public int getStatus() {
        return status;
    }

    public long getTitleStartDt() {
        return titleStartDt;
    }

    public int getRow() {
        return row;
    }

    public int getCount() {
        return count;
    }

    public int getItemType() {
        return itemType;
    }

    public enum ItemType {
        ITEM_TITLE(0),
        ITEM_DETAIL(1);

        private final int itemType;

        ItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getItemType() {
            return itemType;
        }
    }
}
