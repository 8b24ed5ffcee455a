/*
 * An item that can sit in a folder, with its index, title and promo ad.
 */
package app.model;

public interface FolderItem {
    PromoApp getAd();
    long getFolderId();
    void setFolderId(long folderId);
    Integer getIndex();
    String getTitle();
}
