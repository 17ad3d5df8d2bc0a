/*
 * Holds one comment's author name, date and text as plain strings, with getters and setters.
 */
package cn.com.altenor.sydnewsapp.data_class;

public class CommentListData {
    private String nameComment;
    /**
     * The date is kept as a string and is never parsed here.
     */
    private String dateComment;
    private String textComment;

    /**
     * The arguments go in the order name, date, text.
     */
    public CommentListData(String name, String date, String text) {
        this.nameComment = name;
        this.dateComment = date;
        this.textComment = text;
    }

    public String getNameComment() {
        return nameComment;
    }

    public void setNameComment(String nameComment) {
        this.nameComment = nameComment;
    }

    public String getDateComment() {
        return dateComment;
    }

    public void setDateComment(String dataComment) {
        this.dateComment = dataComment;
    }

    public String getTextComment() {
        return textComment;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }
}
