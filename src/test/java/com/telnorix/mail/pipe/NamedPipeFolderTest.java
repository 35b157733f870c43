package com.telnorix.mail.pipe;

import static org.junit.Assert.assertEquals;

import com.telnorix.mail.MailLibrarySetup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Messages read from a named pipe, or a file standing for one. */
public class NamedPipeFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The messages are read and the file is closed again. */
    @Test
    public void readsTheMessagesAndClosesTheFile() throws Exception {
        MailLibrarySetup.init();
        File pipe = tmp.newFile("pipe.mbox");
        Files.write(pipe.toPath(), ("From ann@bluefrog.net Mon Dec 14 10:00:00 2026\n"
                + "From: ann@bluefrog.net\nSubject: hello\n\nHi\n").getBytes("US-ASCII"));
        Store store = Session.getInstance(new Properties()).getStore("NamedPipeMailbox");
        store.connect();
        Folder folder = store.getFolder(pipe.getPath());
        folder.open(Folder.READ_ONLY);
        assertEquals(1, folder.getMessageCount());
        assertEquals(0, openHandles(pipe.toPath()));
    }

    /** How many of this process's file descriptors are open on the file (Linux). */
    private static long openHandles(Path file) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }
}
