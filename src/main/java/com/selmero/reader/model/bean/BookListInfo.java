/*
 * Holds one book list's data (counts, owner, covers, books, themes, labels and video) and carries
 * it between Android components as a Parcelable. When extType equals 1, getLikesCount,
 * setLikesCount, isLike and setLike use zanCount and zaned instead of likesCount and like. Cover
 * addresses arrive as one comma-separated string; isCovers1 splits it lazily into a cached array,
 * and getExtCover1 then indexes that array. writeToParcel and the Parcel constructor must list the
 * fields in the same order. Nested beans and lists cross the parcel as fastjson strings.
 */
package com.selmero.reader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.interfaces.IHeaderInfo;

import java.util.List;

public class BookListInfo implements Parcelable, IHeaderInfo {

    private long id;
    private int visitCount; //浏览量
    private int collectCount;
    private boolean deleted;
    private boolean hasBook;
    private String userId;
    private String name;
    private BookDetailsTwo book;

    private boolean isMaster;
    private boolean topping;
    private boolean collected;

    private String clientTime;
    private String type;
    private String content;//    书单内容（简介）
    private String images;//    图片，逗号分隔
    private String time;
    private String date;
    private int jumpType;
    private String href;
    private String intro;
    private long tenantId;
    private String tenantName;
    /**
     * Held as raw fastjson JSONObject items with no fixed type.
     */
    private List<JSONObject> label;
    private VideoInfo video;
    private int visible; //0 = 公开，1 = 私密
    private List<BookDetailsTwo> books;
    private List<BooklistThemeInfo> knows;

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean isAi() {
        return isAi;
    }

    public void setAi(boolean ai) {
        isAi = ai;
    }

    private boolean isAi;// 是否是AI书单

    private int commentCount;// 评论数

    private int likesCount;// 	点赞数

    @Override
    public int getLikesCount() {
        // Example: with extType 1, zanCount 7 and likesCount 3, this returns 7. Any other extType
        // returns 3.
        if (extType == 1) {    //第三方
            return zanCount;
        }
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        // Writes whichever field getLikesCount will read, so extType must be set first. Setting
        // extType afterwards makes the getter read the other field.
        if (extType == 1) {    //第三方
            this.zanCount = likesCount;
        } else {
            this.likesCount = likesCount;
        }
    }

    /**
     * Used only when extType is not 1; zaned takes its place otherwise.
     */
    private boolean like;// 当前用户是否点赞过

    @Override
    public boolean isLike() {
        if (extType == 1) { //第三方
            return zaned;
        }
        return like;
    }

    /**
     * Same routing as setLikesCount: with extType 1 only zaned changes, otherwise only like
     * changes.
     */
    public void setLike(boolean like) {
        if (extType == 1) {
            this.zaned = like;
        } else {
            this.like = like;
        }
    }

    private int userNumber;// 创建人的用户数字id

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    /***  兴趣书单  **/
    private String bookCovers;// 多个封面以” , ” 隔开, 兴趣书单时使用
    /**
     * Stored as given; nothing here ties it to the number of covers or to books.size().
     */
    private int bookNumber;// 有 多少本书, 兴趣书单时使用
    /**
     * 评论显示内容
     */
    private String chapterContent;

    /**
     * 现第三方点赞区分是否点过用到
     */
    private boolean zaned;

    /**
     * The like getters use this only when extType is 1. Its own getter and setter read and write
     * it directly at any extType.
     */
    private int zanCount;
    private AuthorUser author;

    public AuthorUser getAuthor() {
        return author;
    }

    public void setAuthor(AuthorUser author) {
        this.author = author;
    }

    public boolean isZaned() {
        return zaned;
    }

    public void setZaned(boolean zaned) {
        this.zaned = zaned;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }
    /**
     * Returns whether any cover entries exist, splitting bookCovers on commas once and caching the
     * result in covers. Without isClear, a cached array is reused even after setBookCovers changes
     * the string; pass true to rebuild it. Example: "a.jpg,b.jpg" gives two entries and true. A
     * lone "," splits to an empty array, and null or empty text leaves covers null; both give
     * false.
     */
    public boolean isCovers1(boolean isClear) {
        if (isClear)
            covers = null;
        if (covers != null && covers.length > 0)
            return true;

        if (!TextUtils.isEmpty(bookCovers)) {
            // Spaces around commas stay in the entries, so "a, b" gives "a" and " b".
            covers = bookCovers.split(",");
        }
        return covers != null && covers.length > 0;
    }
    /**
     * Only the value 1 is checked in this class. Any other value, including the default 0, keeps
     * the like getters on likesCount and like.
     */
    private int extType;  //1表示第三方

    /**
     * A cache filled only by isCovers1 and never parceled, so it is null on a new or unparceled
     * object until isCovers1 runs.
     */
    private String [] covers;

    public List<BookDetailsTwo> getBooks() {
        return books;
    }

    public void setBooks(List<BookDetailsTwo> books) {
        this.books = books;
    }

    public List<BooklistThemeInfo> getKnows() {
        return knows;
    }

    public void setKnows(List<BooklistThemeInfo> knows) {
        this.knows = knows;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }


    /**
     * True when books is non-null and non-empty. getExtCover2 calls books.size() directly, so
     * books must be non-null before it is called.
     */
    public boolean isCovers2() {
        return books != null && books.size() > 0;
    }

    public BookDetailsTwo getExtCover2(int index) {
      // An index outside 0 to size-1 gives null; for example, index 3 on two books.
      return  (index >= 0 && index < books.size()) ? books.get(index) : null;
    }

    public String getExtCover1(int index) {
       // Reads the array built by isCovers1, so call that first. An index out of range gives null.
       return (index>=0&&index<covers.length) ? covers[index] : null;
    }

    public void setTopping(boolean topping) {
        this.topping = topping;
    }
    public boolean isTopping() {
        return topping;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public String getBookCovers() {
        return bookCovers;
    }

    public void setBookCovers(String bookCovers) {
        this.bookCovers = bookCovers;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }




    /***  兴趣书单  end**/

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    private int shareCount;//分享数量

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }


    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHasBook() {
        return hasBook;
    }

    public void setHasBook(boolean hasBook) {
        this.hasBook = hasBook;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public BookDetailsTwo getBook() {
        return book;
    }

    public void setBook(BookDetailsTwo book) {
        this.book = book;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientTime() {
        return clientTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public List<JSONObject> getLabel() {
        return label;
    }

    public void setLabel(List<JSONObject> label) {
        this.label = label;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getBookTags() {
        return bookTags;
    }

    public void setBookTags(String bookTags) {
        this.bookTags = bookTags;
    }

    private String bookTags;
    public  int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int  commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public int getCommentsCount() {
        return commentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of BookListInfo(Parcel). Adding, removing or moving a
     * field on only one side shifts every later read. Each boolean goes as one byte, 1 or 0.
     * likesCount and zanCount are written raw, bypassing the extType routing, so both survive the
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chapterContent);
        dest.writeString(this.clientTime);
        dest.writeInt(this.commentCount);
        dest.writeString(this.content);
        dest.writeLong(this.id);
        dest.writeString(this.images);
        dest.writeInt(this.likesCount);
        dest.writeString(this.time);
        dest.writeString(this.type);
        dest.writeByte(this.like ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeString(this.bookCovers);
        dest.writeInt(this.bookNumber);
        dest.writeString(this.name);
        dest.writeByte(this.topping ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userNumber);
        // Written with VideoInfo's own Parcelable code and read back through its class loader.
        dest.writeParcelable(this.video, flags);
        dest.writeInt(this.extType);
        dest.writeInt(this.zanCount);
        dest.writeByte(this.zaned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
        dest.writeInt(this.visible);
        dest.writeInt(this.visitCount);
        dest.writeInt(this.collectCount);
        dest.writeInt(this.shareCount);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAi ? (byte) 1 : (byte) 0);
        dest.writeString(this.date);
        dest.writeInt(this.jumpType);
        dest.writeString(this.href);
        dest.writeString(this.intro);
        dest.writeLong(this.tenantId);
        dest.writeString(this.tenantName);
        dest.writeString(this.bookTags);
        // The book, list and author types are not Parcelable: they travel as JSON.
        dest.writeString(JSON.toJSONString(this.book));
        dest.writeString(JSON.toJSONString(this.books));
        dest.writeString(JSON.toJSONString(this.knows));
        dest.writeString(JSON.toJSONString(this.author));
        dest.writeString(JSON.toJSONString(this.label));
    }

    /**
     * Leaves every field at its default; for example, extType 0 keeps the like getters on
     * likesCount and like.
     */
    public BookListInfo() {
    }

    /**
     * Restores every field except the covers cache, reading in the exact order writeToParcel
     * wrote. Any byte other than 0 reads as true.
     */
    public BookListInfo(Parcel in) {
        this.chapterContent = in.readString();
        this.clientTime = in.readString();
        this.commentCount = in.readInt();
        this.content = in.readString();
        this.id = in.readLong();
        this.images = in.readString();
        this.likesCount = in.readInt();
        this.time = in.readString();
        this.type = in.readString();
        this.like = in.readByte() != 0;
        this.isMaster = in.readByte() != 0;
        this.bookCovers = in.readString();
        this.bookNumber = in.readInt();
        this.name = in.readString();
        this.topping = in.readByte() != 0;
        this.userNumber = in.readInt();
        // VideoInfo's class loader lets the parcel find that type's CREATOR.
        this.video = in.readParcelable(VideoInfo.class.getClassLoader());
        this.extType = in.readInt();
        this.zanCount = in.readInt();
        this.zaned = in.readByte() != 0;
        this.collected = in.readByte() != 0;
        this.userId = in.readString();
        this.visible = in.readInt();
        this.visitCount = in.readInt();
        this.collectCount = in.readInt();
        this.shareCount = in.readInt();
        this.deleted = in.readByte() != 0;
        this.hasBook = in.readByte() != 0;
        this.isAi = in.readByte() != 0;
        this.date = in.readString();
        this.jumpType = in.readInt();
        this.href = in.readString();
        this.intro = in.readString();
        this.tenantId = in.readLong();
        this.tenantName = in.readString();
        this.bookTags = in.readString();
        // The five JSON strings written last are parsed back, in write order, into two objects and
        // three lists.
        this.book = JSON.parseObject(in.readString(), BookDetailsTwo.class);
        this.books = JSON.parseArray(in.readString(), BookDetailsTwo.class);
        this.knows = JSON.parseArray(in.readString(), BooklistThemeInfo.class);
        this.author = JSON.parseObject(in.readString(), AuthorUser.class);
        this.label = JSON.parseArray(in.readString(), JSONObject.class);
    }

    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays; newArray
     * leaves its slots null.
     */
    public static final Creator<BookListInfo> CREATOR = new Creator<BookListInfo>() {
        @Override
        public BookListInfo createFromParcel(Parcel source) {
            return new BookListInfo(source);
        }

        @Override
        public BookListInfo[] newArray(int size) {
            return new BookListInfo[size];
        }
    };
}
