// Stand-in for the app's API server's database: the in-memory state, seeded from server-data.json.
package server;

import beidanci.api.model.DictGroupVo;
import beidanci.api.model.DictVo;
import beidanci.api.model.LearningDictVo;
import beidanci.api.model.LearningWordVo;
import beidanci.api.model.MasteredWordVo;
import beidanci.api.model.MsgVo;
import beidanci.api.model.RawWordVo;
import beidanci.api.model.SentenceChineseVo;
import beidanci.api.model.SentenceVo;
import beidanci.api.model.StudyStep;
import beidanci.api.model.StudyStepState;
import beidanci.api.model.UserStudyStepVo;
import beidanci.api.model.UserVo;
import beidanci.api.model.WordVo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Everything the server knows: users with their study state, words with sentences, dictionary
 * groups and dictionaries, messages. Endpoints read and change it directly (requests are served
 * one at a time). {@link #reset()} reloads the seed file, which tests call for a fresh state.
 */
public final class ServerState {
    private static ServerState instance;

    public static synchronized ServerState get() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Drops all changes and sessions and reloads server-data.json. */
    public static synchronized void reset() {
        instance = load();
    }

    /** A user account and its study state. Lists keep the order in which things were added. */
    public static final class User {
        public int id;
        public String userName;
        public String email;
        public String password;
        public String nickName;
        public boolean guest;
        public int wordsPerDay = 10;
        public boolean enableAllWrong;
        public boolean autoPlaySentence = true;
        public int cowDung;
        public int totalScore;
        public String level = "新手";
        public LocalDate createdDay = LocalDate.now();
        /** Days (ISO dates) on which the user checked in, and on which the user studied. */
        public TreeSet<String> dakaDays = new TreeSet<>();
        public TreeSet<String> studyDays = new TreeSet<>();
        public boolean todayLearningStarted;
        public boolean todayLearningFinished;
        public List<UserStudyStepVo> studySteps = new ArrayList<>();
        /** The selected dictionaries by dict id: their learning position and privilege. */
        public LinkedHashMap<Integer, LearningDictVo> learningDicts = new LinkedHashMap<>();
        public boolean rawWordBookPrivileged;
        /** Words being learnt, by word id. */
        public LinkedHashMap<Integer, LearningWordVo> learningWords = new LinkedHashMap<>();
        public List<RawWordVo> rawWords = new ArrayList<>();
        /** Mastered words, by word id. */
        public LinkedHashMap<Integer, MasteredWordVo> masteredWords = new LinkedHashMap<>();
        /** Today's plan and progress, as word ids. */
        public List<Integer> todayNewWords = new ArrayList<>();
        public List<Integer> todayOldWords = new ArrayList<>();
        public List<Integer> wrongWords = new ArrayList<>();
        public List<Integer> currentStage = new ArrayList<>();

        /** Check-ins on consecutive days up to today (or yesterday, if not yet today). */
        public int continuousDakaDayCount() {
            LocalDate day = LocalDate.now();
            if (!dakaDays.contains(day.toString())) day = day.minusDays(1);
            int count = 0;
            while (dakaDays.contains(day.toString())) {
                count++;
                day = day.minusDays(1);
            }
            return count;
        }

        public UserVo toVo() {
            UserVo vo = new UserVo();
            vo.setId(id);
            vo.setUserName(userName);
            vo.setEmail(email);
            vo.setNickName(nickName);
            vo.setEnableAllWrong(enableAllWrong);
            vo.setAutoPlaySentence(autoPlaySentence);
            vo.setWordsPerDay(wordsPerDay);
            vo.setIsTodayLearningStarted(todayLearningStarted);
            vo.setIsTodayLearningFinished(todayLearningFinished);
            vo.setContinuousDakaDayCount(continuousDakaDayCount());
            return vo;
        }
    }

    /** A message and the id of the user it is for. */
    public static final class Message {
        public final MsgVo vo;
        public final int toUserId;

        public Message(MsgVo vo, int toUserId) {
            this.vo = vo;
            this.toUserId = toUserId;
        }
    }

    /** A mail the server sent (getPwd), kept instead of being delivered. */
    public static final class Mail {
        public final String to;
        public final String text;

        public Mail(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    public final LinkedHashMap<Integer, User> users = new LinkedHashMap<>();
    /** Session id (the JSESSIONID cookie) to user id. */
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, WordVo> words = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, SentenceVo> sentences = new LinkedHashMap<>();
    /** Sentence id to the id of its word. */
    public final Map<Integer, Integer> sentenceWord = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, SentenceChineseVo> sentenceChineses = new LinkedHashMap<>();
    /** Sentence translation id to the id of its sentence. */
    public final Map<Integer, Integer> sentenceChineseSentence = new LinkedHashMap<>();
    public final List<DictGroupVo> dictGroups = new ArrayList<>();
    public final LinkedHashMap<Integer, DictVo> dicts = new LinkedHashMap<>();
    /** Dict id to the ids of its words, in dictionary order. */
    public final Map<Integer, List<Integer>> dictWords = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<String> advices = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    /** The user that system messages come from. */
    public User system;
    private int lastId = 1000;

    /** A fresh id for anything created at run time. */
    public int nextId() {
        return ++lastId;
    }

    public User userByName(String userName) {
        for (User user : users.values()) {
            if (user.userName.equalsIgnoreCase(userName)) return user;
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public WordVo wordBySpell(String spell) {
        for (WordVo word : words.values()) {
            if (word.getSpell().equalsIgnoreCase(spell)) return word;
        }
        return null;
    }

    // ---- loading server-data.json ----

    static final class Seed {
        List<SeedUser> users;
        List<SeedWord> words;
        List<SeedGroup> dictGroups;
        List<SeedDict> dicts;
        List<SeedMessage> messages;
    }

    static final class SeedUser {
        int id;
        String userName, email, password, nickName, level;
        boolean guest, system;
        Integer wordsPerDay, cowDung, totalScore;
        /** The account was made this many days ago (today when absent). */
        Integer createdDaysAgo;
        List<Integer> dicts;
    }

    static final class SeedWord {
        int id;
        String spell, pronounce, meaningStr, shortDesc;
        boolean phrase;
        List<SeedSentence> sentences;
    }

    static final class SeedSentence {
        int id;
        String english;
        List<String> chinese;
    }

    static final class SeedGroup {
        int id;
        String name;
        Integer parent;
    }

    static final class SeedDict {
        int id, group;
        String name, shortName;
        List<String> words;
    }

    static final class SeedMessage {
        int id, from, to;
        String content, createTime;
        boolean viewed;
    }

    private static ServerState load() {
        Seed seed;
        try (InputStream in = ServerState.class.getResourceAsStream("/server-data.json")) {
            seed = ApiServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read server-data.json", e);
        }
        ServerState state = new ServerState();
        for (SeedUser s : seed.users) {
            User user = new User();
            user.id = s.id;
            user.userName = s.userName;
            user.email = s.email;
            user.password = s.password;
            user.nickName = s.nickName;
            user.guest = s.guest;
            if (s.level != null) user.level = s.level;
            if (s.wordsPerDay != null) user.wordsPerDay = s.wordsPerDay;
            if (s.cowDung != null) user.cowDung = s.cowDung;
            if (s.totalScore != null) user.totalScore = s.totalScore;
            if (s.createdDaysAgo != null) user.createdDay = LocalDate.now().minusDays(s.createdDaysAgo);
            user.studySteps.add(new UserStudyStepVo(StudyStep.Word, 0, StudyStepState.Active));
            user.studySteps.add(new UserStudyStepVo(StudyStep.Pronounce, 1, StudyStepState.Active));
            user.studySteps.add(new UserStudyStepVo(StudyStep.Recite, 2, StudyStepState.Inactive));
            state.users.put(user.id, user);
            if (s.system) state.system = user;
        }
        for (SeedWord s : seed.words) {
            WordVo word = new WordVo(s.spell);
            word.setId(s.id);
            word.setPronounce(s.pronounce);
            word.setMeaningStr(s.meaningStr);
            word.setShortDesc(s.shortDesc);
            word.setIsPhrase(s.phrase);
            List<SentenceVo> sentences = new ArrayList<>();
            if (s.sentences != null) {
                for (SeedSentence ss : s.sentences) {
                    SentenceVo sentence = new SentenceVo();
                    sentence.setId(ss.id);
                    sentence.setEnglish(ss.english);
                    sentence.setEnglishDigest(digest(ss.english));
                    sentence.setAuthor(state.system.toVo());
                    List<SentenceChineseVo> chineses = new ArrayList<>();
                    for (String text : ss.chinese) {
                        SentenceChineseVo chinese = new SentenceChineseVo();
                        chinese.setId(state.nextId());
                        chinese.setContent(text);
                        chinese.setAuthor(state.system.toVo());
                        chineses.add(chinese);
                        state.sentenceChineses.put(chinese.getId(), chinese);
                        state.sentenceChineseSentence.put(chinese.getId(), sentence.getId());
                    }
                    sentence.setSentenceChineses(chineses);
                    sentence.setChinese(chineses.isEmpty() ? null : chineses.get(0).getContent());
                    sentences.add(sentence);
                    state.sentences.put(sentence.getId(), sentence);
                    state.sentenceWord.put(sentence.getId(), word.getId());
                }
            }
            word.setSentences(sentences);
            state.words.put(word.getId(), word);
        }
        Map<Integer, DictGroupVo> groups = new LinkedHashMap<>();
        for (SeedGroup s : seed.dictGroups) {
            DictGroupVo group = new DictGroupVo();
            group.setId(s.id);
            group.setName(s.name);
            group.setDictGroup(s.parent == null ? null : groups.get(s.parent));
            group.setDicts(new ArrayList<>());
            groups.put(group.getId(), group);
            state.dictGroups.add(group);
        }
        for (SeedDict s : seed.dicts) {
            DictVo dict = new DictVo();
            dict.setId(s.id);
            dict.setName(s.name);
            dict.setShortName(s.shortName);
            List<Integer> wordIds = new ArrayList<>();
            for (String spell : s.words) {
                WordVo word = state.wordBySpell(spell);
                if (word == null) throw new IllegalStateException("dict " + s.name + ": no word " + spell);
                wordIds.add(word.getId());
            }
            dict.setWordCount(wordIds.size());
            state.dicts.put(dict.getId(), dict);
            state.dictWords.put(dict.getId(), wordIds);
            groups.get(s.group).getDicts().add(dict);
        }
        for (SeedUser s : seed.users) {
            if (s.dicts == null) continue;
            for (int dictId : s.dicts) {
                LearningDictVo learningDict = new LearningDictVo();
                learningDict.setDict(state.dicts.get(dictId));
                learningDict.setIsPrivileged(false);
                state.users.get(s.id).learningDicts.put(dictId, learningDict);
            }
        }
        if (seed.messages != null) {
            for (SeedMessage s : seed.messages) {
                MsgVo msg = new MsgVo();
                msg.setId(s.id);
                msg.setContent(s.content);
                msg.setFromUser(state.users.get(s.from).toVo());
                msg.setViewed(s.viewed);
                msg.setCreateTime(Date.from(LocalDateTime.parse(s.createTime).atZone(ZoneId.systemDefault()).toInstant()));
                state.messages.add(new Message(msg, s.to));
            }
        }
        return state;
    }

    /** The digest that names a sentence's sound file: the MD5 of its English text, in hex. */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
