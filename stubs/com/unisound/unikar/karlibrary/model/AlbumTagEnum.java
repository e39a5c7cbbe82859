// Stand-in bean of the maker's client library: the kinds of story-catalogue tags, named as the cloud names them.
package com.unisound.unikar.karlibrary.model;

public enum AlbumTagEnum {
    BANNER("banner"),
    CATEGORY("category"),
    SUBCATEGORY("subcategory");

    private final String name;

    AlbumTagEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
