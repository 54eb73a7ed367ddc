/*
 * Tests LicensePlates. normalize upper-cases a plate, strips spaces and hyphens, and turns null
 * into an empty string, while isValid checks a plate's letters, number and length.
 */
package core.client.android.shared.base.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicensePlatesTest {

    @Test
    public void platesAreComparedWithoutCaseSpacesOrHyphens() {
        assertEquals("MAB123", LicensePlates.normalize(" m-ab 123"));
        assertEquals("", LicensePlates.normalize(null));
    }

    @Test
    public void aPlateNeedsDistrictLettersAndANumberWithinEightCharacters() {
        for (String plate : new String[]{"MAB123", "BXY99E", "REGA9999H", "ÖHRA1"}) {
            assertTrue(plate, LicensePlates.isValid(plate));
        }
        // M-AB123 differs from the accepted MAB123 only by its hyphen, so isValid expects input
        // that is already normalized.
        for (String plate : new String[]{"123", "MAB0", "MAB12345", "ABCDEF1", "REGAB9999", "M-AB123"}) {
            assertFalse(plate, LicensePlates.isValid(plate));
        }
    }
}
