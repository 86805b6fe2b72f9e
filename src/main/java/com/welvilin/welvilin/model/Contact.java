/*
 * Immutable id, name and phone are set only through createBy. setLetter derives the grouping
 * fields. Equality and hashing rest on the three identifying fields alone, so sets and lists of
 * selected contacts still match objects rebuilt from a fresh load.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;

/**
 * 手机通讯录中的一条联系人（一个号码一条）。letter/header/index 与 User 相同，用于分组和排序。
 */
public class Contact implements Serializable {

    private String id;
    private String name;
    private String phone;

    private String letter;
    private String header;
    private String index;

    public static Contact createBy(String id, String name, String phone) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        contact.phone = phone;
        return contact;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLetter() {
        return letter;
    }

    public String getHeader() {
        return header;
    }

    public String getIndex() {
        return index;
    }

    /** 同 User.setLetter：index 和 header 取拼音首字母的大写。 */
    public void setLetter(String letter) {
        this.letter = letter;
        // An empty or null letter throws here. For "zhang", index and header both become "Z".
        index = String.valueOf(Character.toUpperCase(letter.charAt(0)));
        this.header = index;
    }

    /** 每次加载都会新建对象，所以按 id、姓名、号码比较，已选的联系人重新加载后仍然相等。 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) o;
        return eq(id, c.id) && eq(name, c.name) && eq(phone, c.phone);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal contacts hash alike; a null field
        // contributes the text "null".
        return (id + "|" + name + "|" + phone).hashCode();
    }

    private static boolean eq(String a, String b) {
        // Null-tolerant comparison: two nulls are equal, and null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }
}
