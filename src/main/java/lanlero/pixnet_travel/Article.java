/*
 * Public-field holder for one article; every field starts null until filled.
 */
package lanlero.pixnet_travel;

public class Article {
    public String userName, title, id, summary, url, thumbUrl;
}
