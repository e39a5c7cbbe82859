package com.brinelor.robot.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs YLGreenDaoGenerator.main as written. Its output folder is relative, and a JVM cannot change
 * its own working folder, so main runs in a second JVM whose working folder is a scratch one.
 */
public class YLGreenDaoGeneratorTest {

    private static final String OUT_DIR = "D:/work place/test/app/src/main/java";
    private static final String PACKAGE_DIR = "com/example/sample/test/dao";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesTheEntitiesAndDaosThatTheAppUses() throws Exception {
        File work = tmp.newFolder("work");
        File out = new File(work, OUT_DIR);
        assertTrue(out.mkdirs());

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                YLGreenDaoGenerator.class.getName())
                .directory(work)
                .redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "generator.log"))
                .start();
        assertTrue("generator timed out", process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(read(new File(tmp.getRoot(), "generator.log")), 0, process.exitValue());

        File pkg = new File(out, PACKAGE_DIR);
        for (String entity : new String[]{"YLHistoryStory", "YLTagContentDB", "YLMusicItem"}) {
            assertTrue(entity + ".java", new File(pkg, entity + ".java").isFile());
            File dao = new File(pkg, entity + "Dao.java");
            assertTrue(dao.getName(), dao.isFile());
            // The app keeps its own copies of the generated DAOs; their columns must be the ones
            // the generator makes.
            assertEquals(entity, properties(dao),
                    properties(new File("src/main/java/com/brinelor/robot/dao/" + entity + "Dao.java")));
        }
        assertTrue(read(new File(pkg, "YLTagContentDBDao.java")).contains("TABLENAME = \"YLTagContent\""));
    }

    /** The Property lines of a DAO, which list each column with its ordinal, type and name. */
    private static List<String> properties(File dao) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(dao.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("new Property(")) {
                lines.add(line.trim());
            }
        }
        assertTrue(dao + " has no properties", lines.size() > 0);
        return lines;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
