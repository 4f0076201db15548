package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatec.lays.Library.FileManager;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void firstLoginSyncsCustomersAndOpensTheCustomerScreen() {
        MainActivity screen = login();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor("the customer list", () -> list.getAdapter().getItemCount() == 5);
        assertTrue(FileManager.Read("customers", Intermediate.dataDirectory).contains("Al Noor Market"));
    }

    @Test
    public void wrongPasswordClearsTheFieldAndShowsTheHint() {
        Main main = startMain();
        type(main, R.id.passwordInput, "1234");
        click(main, R.id.passwordButton);
        EditText input = main.findViewById(R.id.passwordInput);
        assertEquals("", input.getText().toString());
        assertEquals("INVALID PASSWORD", input.getHint().toString());
    }
}
