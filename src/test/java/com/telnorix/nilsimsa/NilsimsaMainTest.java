/*
 * Checks that Nilsimsa digests score a one-word edit of a text as close and an unrelated text as
 * far. score runs each text through process, converts each result with NilsimsaRecord.strtocode
 * and compares the two codes with nilsimsa.
 */
package com.telnorix.nilsimsa;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NilsimsaMainTest {

    private int score(NilsimsaMain nm, String a, String b) {
        return nm.nilsimsa(NilsimsaRecord.strtocode(nm.process(a)),
                NilsimsaRecord.strtocode(nm.process(b)));
    }

    @Test
    public void nearIdenticalTextsGetCloseDigestsAndOtherTextAFarOne() {
        NilsimsaMain nm = new NilsimsaMain();
        String offer = "Dear friend, you have been selected to receive a free cruise to the"
                + " Bahamas. Call our toll free number today to claim your prize before"
                + " the offer ends on Friday. No purchase necessary, terms apply.";
        // The variant changes a single word, so nearly all of the text is shared with the offer.
        String variant = offer.replace("Friday", "Monday");
        String other = "The quarterly meeting of the gardening club moved to the library"
                + " annex; please bring seed catalogues and last season's soil test"
                + " results so we can plan the spring beds together.";

        int near = score(nm, offer, variant);
        int far = score(nm, offer, other);
        // A higher score means more alike: the near pair must exceed 90 and the unrelated pair
        // stay under 40, and each failure message shows the score.
        assertTrue("near " + near, near > 90);
        assertTrue("far " + far, far < 40);
    }
}
