/*
 * Plain holder for one tbl_user row: a nullable Long id and a nullable name, which UserDao fills
 * through the two-argument constructor or the setters.
 */
package net.dorlavan.komunikator2;

/**
 * Entity mapped to table tbl_user.
 */
public class User {

    private Long id;
    private String name;

    public User() {
    }

    public User(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
