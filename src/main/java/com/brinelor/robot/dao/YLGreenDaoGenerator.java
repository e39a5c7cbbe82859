/*
 * Stand-alone program, run through main rather than by the app, that describes three entities to
 * the greenDAO generator and writes the generated entity and DAO sources to a fixed directory.
 * main builds a Schema with a version and a target package. It lets the three helper methods add
 * one entity each, then calls generateAll once all entities exist. Each helper marks one property
 * as a not-null primary key and adds the rest as nullable columns.
 */
package com.brinelor.robot.dao;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class YLGreenDaoGenerator {
    public static void main(String[] args) throws Exception {

        // The schema version and package given here are written into the generated classes.
        Schema schema = new Schema(1, "com.example.sample.test.dao");
        createHistoryStory(schema);
        createTableTag(schema);
        createTablMusic(schema);

        /**
         * 参数1：Schema对象，参数2：生成代码的目录
         */
        new DaoGenerator().generateAll(schema, "D:/work place/test/app/src/main/java");
    }

    private static void createHistoryStory(Schema schema) {
        Entity book = schema.addEntity("YLHistoryStory");
        book.setTableName("YLHistoryStory");
        // 添加属性
        book.addLongProperty("fid").notNull().primaryKey();
        book.addStringProperty("artist");
        book.addStringProperty("spell");
        book.addIntProperty("ds");
        book.addStringProperty("n");
        book.addStringProperty("letter");
        book.addStringProperty("album");
        book.addStringProperty("subfolder");
        book.addBooleanProperty("isCollection");
        book.addLongProperty("modifyTime");
        book.addStringProperty("user");
    }

    private static void createTableTag(Schema schema) {
        Entity book = schema.addEntity("YLTagContentDB");
        // Table name and entity name differ here, so SQL uses YLTagContent while Java code uses
        // YLTagContentDB.
        book.setTableName("YLTagContent");
        // 添加属性
        book.addStringProperty("name").notNull().primaryKey();
        book.addStringProperty("uri");
        book.addStringProperty("type");
        book.addStringProperty("parentName");
        book.addIntProperty("position");
        book.addIntProperty("counter");
        book.addStringProperty("displayName");
        book.addLongProperty("albumId");
        book.addIntProperty("depth");
        book.addStringProperty("squareUri");
    }

    private static void createTablMusic(Schema schema) {
        Entity book = schema.addEntity("YLMusicItem");
        book.setTableName("YLMusicItem");
        // 添加属性
        book.addLongProperty("id").notNull().primaryKey();
        book.addStringProperty("name");
        book.addStringProperty("artist");
        book.addBooleanProperty("fa");
        book.addIntProperty("index");
    }
}
