// Stand-in for the maker's cloud: what the cloud stand-in (CloudStandIn) holds in memory. Accounts, tokens, robots and
// who bound them, the story catalogue, chat groups' robots and push queues; the catalogue and the robots waiting to be
// bound come from seed.json beside this file.
package com.unisound.unikar.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CloudState {

    static class Account {
        int karAccount;
        String zone;
        String phone;
        String password;
        String nickName;
        String gender = "";
        String birthday = "";
        String email = "";
        byte[] avatar;
        int avatarVersion;
        /** What the account's phone sent on the push channel. */
        final List<String> pushSent = new ArrayList<>();
    }

    static class Token {
        final int karAccount;
        final long expiresAt;

        Token(int karAccount, long expiresAt) {
            this.karAccount = karAccount;
            this.expiresAt = expiresAt;
        }
    }

    static class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static class Play {
        long fid;
        long time;
    }

    static class Moment {
        long time;
        String req;
        String resp;
    }

    static class Alarm {
        Integer alarmClockId;
        String label;
        int ringAudioId;
        String ringAudioName;
        int repeatTimes;
        String expireTime;
        List<Integer> weekList;
        int isOpen;
    }

    static class Robot {
        String udid;
        String appKey;
        String bindCode;
        String nickName;
        boolean online;
        int battery;
        String sdCard;
        String imgVer;
        String appVer;
        String bbName = "";
        String birthday = "";
        String gender = "";
        String sleepIdleTime = "-1";
        int pronId = 2;
        byte[] cover;
        int coverVersion;
        /** Accounts bound to the robot, in bind order; the first is its administrator. */
        final List<Integer> binders = new ArrayList<>();
        /** 1 playing, 2 stopped, 4 paused. */
        int playState = 2;
        int volume = 50;
        int plType = 1;
        int index;
        final List<Long> playList = new ArrayList<>();
        /** Newest first. */
        final List<Long> favourites = new ArrayList<>();
        /** Every play, oldest first. */
        final List<Play> plays = new ArrayList<>();
        final List<Moment> moments = new ArrayList<>();
        final Set<String> readReports = new HashSet<>();
        final List<Alarm> alarms = new ArrayList<>();
        int nextAlarmId = 1;
    }

    static class Group {
        String groupId;
        String name;
        int owner;
        final Set<String> udids = new LinkedHashSet<>();
    }

    // ---- the seed's shapes ----

    static class Seed {
        Release app;
        List<SeedRobot> robots;
        List<Voice> voices;
        List<Ringtone> ringtones;
        List<Album> albums;
        List<Audio> audio;
        List<Tag> tags;
        List<Section> sections;
        List<String> hotWords;
    }

    static class Release {
        int versionCode;
        String versionName;
        String description;
    }

    static class SeedRobot {
        String udid;
        String appKey;
        String bindCode;
        String nickName;
        boolean online;
        int battery;
        String sdCard;
        String imgVer;
        String appVer;
        List<SeedPlay> plays;
        List<SeedMoment> moments;
    }

    static class SeedPlay {
        long fid;
        int daysAgo;
    }

    static class SeedMoment {
        int minutesAgo;
        String req;
        String resp;
    }

    static class Voice {
        int id;
        String name;
    }

    static class Ringtone {
        int id;
        String name;
        String length;
    }

    static class Album {
        long albumId;
        String name;
    }

    static class Audio {
        long fid;
        String n;
        String artist;
        int ds;
        int c;
        long albumId;
    }

    static class Tag {
        String type;
        String parentName;
        String name;
        String displayName;
        int depth;
        long albumId;
        int position;
        String uri;
        String squareUri;
    }

    static class Section {
        String name;
        String type;
        String headerText;
        int columns;
        int position;
    }

    // ---- everything the cloud holds ----

    final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new HashMap<>();
    int nextKarAccount = 100001;
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final Map<String, Robot> robots = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Integer, List<String>> pushQueues = new HashMap<>();
    final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    Release release;
    List<Voice> voices;
    List<Ringtone> ringtones;
    List<Album> albums;
    List<Audio> audio;
    List<Tag> tags;
    List<Section> sections;

    CloudState(Seed seed, long now) {
        release = seed.app;
        voices = seed.voices;
        ringtones = seed.ringtones;
        albums = seed.albums;
        audio = seed.audio;
        tags = seed.tags;
        sections = seed.sections;
        int count = seed.hotWords.size();
        for (String word : seed.hotWords) {
            searchCounts.put(word, count--);
        }
        for (SeedRobot s : seed.robots) {
            Robot robot = new Robot();
            robot.udid = s.udid;
            robot.appKey = s.appKey;
            robot.bindCode = s.bindCode;
            robot.nickName = s.nickName;
            robot.online = s.online;
            robot.battery = s.battery;
            robot.sdCard = s.sdCard;
            robot.imgVer = s.imgVer;
            robot.appVer = s.appVer;
            for (SeedPlay p : s.plays) {
                Play play = new Play();
                play.fid = p.fid;
                play.time = now - p.daysAgo * 24L * 3600 * 1000;
                robot.plays.add(play);
            }
            for (SeedMoment m : s.moments) {
                Moment moment = new Moment();
                moment.time = now - m.minutesAgo * 60L * 1000;
                moment.req = m.req;
                moment.resp = m.resp;
                robot.moments.add(moment);
            }
            robots.put(robot.udid, robot);
        }
    }

    Audio audio(long fid) {
        for (Audio a : audio) {
            if (a.fid == fid) {
                return a;
            }
        }
        return null;
    }

    Album album(long albumId) {
        for (Album a : albums) {
            if (a.albumId == albumId) {
                return a;
            }
        }
        return null;
    }

    List<Long> albumTracks(long albumId) {
        List<Long> fids = new ArrayList<>();
        for (Audio a : audio) {
            if (a.albumId == albumId) {
                fids.add(a.fid);
            }
        }
        return fids;
    }
}
