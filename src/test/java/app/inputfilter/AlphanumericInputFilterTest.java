/*
 * Attaches AlphanumericInputFilter to an EditText, appends three chunks and checks the text that
 * remains.
 */
package app.inputfilter;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphanumericInputFilterTest {

    @Test
    public void onlyLettersAndDigitsGetIntoThePasswordField() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new AlphanumericInputFilter()});

        field.append("abc123");
        // The whole chunk is rejected, the letter x included, because it holds a hyphen.
        field.append("-x");
        field.append("Z9");

        assertEquals("abc123Z9", field.getText().toString());
    }
}
