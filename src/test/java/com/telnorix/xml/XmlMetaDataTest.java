package com.telnorix.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;

import org.junit.Test;

public class XmlMetaDataTest {

    @Test
    public void savedNestedDocumentReadsBackTheSame() throws Exception {
        File f = File.createTempFile("xmlmeta", ".xml");
        f.deleteOnExit();
        XmlMetaData xml = new XmlMetaData(f.getPath(), null, null);
        XmlMetaData.Attribute job = new XmlMetaData.Attribute("BatchJob", "");
        job.addAttribute(new XmlMetaData.Attribute("Name", " a<b> & \"c\" \u00e9\u4e2d\ud83d\ude00\u0001\r\n"));
        job.addAttribute(new XmlMetaData.Attribute("Count", "42"));
        job.addAttribute(new XmlMetaData.Attribute("File", "x.csv"));
        job.addAttribute(new XmlMetaData.Attribute("File", "y.csv"));
        job.addAttribute(new XmlMetaData.Attribute("Empty", ""));
        XmlMetaData.Attribute config = new XmlMetaData.Attribute("DomainConfig", "");
        config.addAttribute(new XmlMetaData.Attribute("Active", "true"));
        job.addAttribute(config);
        XmlMetaData.Attribute notes = new XmlMetaData.Attribute("Notes", "<![CDATA[1 < 2 & 3]]>");
        xml.addAttribute(job);
        xml.addAttribute(notes);
        xml.save();

        XmlMetaData back = new XmlMetaData(f.getPath(), new FileReader(f), null);
        XmlMetaData.Attribute[] jobs = back.getAttributes("BatchJob");
        assertEquals(1, jobs.length);
        assertEquals(" a<b> & \"c\" \u00e9\u4e2d\ud83d\ude00\u0001\r\n", jobs[0].getString("Name"));
        assertEquals(42, jobs[0].getInteger("Count"));
        assertArrayEquals(new String[] {"x.csv", "y.csv"}, jobs[0].getStrings("File"));
        assertEquals("", jobs[0].getString("Empty"));
        assertTrue(jobs[0].getAttribute("DomainConfig").getBoolean("Active"));
        assertEquals("1 < 2 & 3", back.getString("Notes"));
        assertEquals(job.toString(0), jobs[0].toString(0));

        assertTrue(back.removeAttribute(jobs[0]));
        assertFalse(back.removeAttribute(jobs[0]));
        assertNull(back.getAttribute("BatchJob"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingValueThrowsSoCallersKeepTheirDefault() throws Exception {
        new XmlMetaData("x", null).getRoot().getBoolean("Active");
    }
}
