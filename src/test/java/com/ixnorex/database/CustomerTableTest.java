/*
 * Tests how CustomerTable saves Customers rows and reads them back, both per survey and in full,
 * and which rows each date filter passed to getCustomers keeps. The customer helper puts every row
 * in store "3" and gives it an address and a comment built from the name. names reduces results to
 * names so lists can be compared in order. since works out the expected result for filters that
 * depend on today's calendar date.
 */
package com.ixnorex.database;

import com.ixnorex.dataobjects.Customers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerTableTest {

    /**
     * Every helper row is in store "3", the store that each getCustomers call below asks for.
     */
    static Customers customer(int id, String survey, String name, String createdAt) {
        Customers c = new Customers();
        c.setId(id);
        c.setSurveyId(survey);
        c.setStoreId("3");
        c.setCustomerName(name);
        c.setCustomerAddr("12 MG Road, Pune");
        c.setCustomerComment(name + " liked the food");
        c.setCreatedAt(createdAt);
        return c;
    }

    static List<String> names(List<Customers> customers) {
        List<String> names = new ArrayList<>();
        for (Customers c : customers) {
            names.add(c.getCustomerName());
        }
        return names;
    }

    @Test
    public void savingACustomerAgainUpdatesOnlyThatSurveysRowAndReadsEveryField() {
        CustomerTable table = new CustomerTable(RuntimeEnvironment.getApplication());
        table.insertCustomer(customer(7, "1", "Asha", ""));
        table.insertCustomer(customer(7, "2", "Asha P", ""));
        // Id 7 is saved under survey 1 and then twice under survey 2. The last save must return
        // true and replace only the survey-2 row.
        assertTrue(table.insertCustomer(customer(7, "2", "Asha Patil", "")));

        assertEquals(Arrays.asList("Asha"), names(table.getCustomers("3", "1")));
        List<Customers> second = table.getCustomers("3", "2");
        assertEquals(Arrays.asList("Asha Patil"), names(second));
        assertEquals("12 MG Road, Pune", second.get(0).getCustomerAddr());
        assertEquals("Asha Patil liked the food", second.get(0).getCustomerComment());
        // There are two rows, one per survey, so repeat saves for the same survey and id do not
        // add rows.
        assertEquals(2, table.getCustomerDetails().size());
        assertEquals("Asha liked the food", table.getCustomerDetails().get(0).getCustomerComment());
    }

    @Test
    public void dateRangesKeepTheCustomersSavedInThem() {
        CustomerTable table = new CustomerTable(RuntimeEnvironment.getApplication());
        LocalDate today = LocalDate.now();
        // The customers were saved 0, 5, 20, 40 and 400 days ago at noon, with ids 1 to 5.
        int[] daysAgo = {0, 5, 20, 40, 400};
        for (int i = 0; i < daysAgo.length; i++) {
            table.insertCustomer(customer(i + 1, "1", "ago " + daysAgo[i], today.minusDays(daysAgo[i]) + " 12:00:00"));
        }
        assertEquals(Arrays.asList("ago 0"), names(table.getCustomers("3", "1", Arrays.asList("Today"))));
        // "Last 1 week" keeps 0 and 5 days ago, and "Last 1 month" adds 20 days ago, so 40 and 400
        // days ago fall outside both.
        assertEquals(Arrays.asList("ago 0", "ago 5"), names(table.getCustomers("3", "1", Arrays.asList("Last 1 week"))));
        assertEquals(Arrays.asList("ago 0", "ago 5", "ago 20"), names(table.getCustomers("3", "1", Arrays.asList("Last 1 month"))));
        // These filters depend on today's date. For example, on the 10th of a month, "Month to
        // date" keeps 0 and 5 days ago.
        assertEquals(since(today.withDayOfMonth(1), today, daysAgo), names(table.getCustomers("3", "1", Arrays.asList("Month to date"))));
        assertEquals(since(today.withDayOfYear(1), today, daysAgo), names(table.getCustomers("3", "1", Arrays.asList("Year to date"))));
        // With bounds 25 and 5 days ago, the customer saved at noon 5 days ago is kept, so the end
        // date includes that whole day.
        assertEquals(Arrays.asList("ago 5", "ago 20"), names(table.getCustomers("3", "1",
                Arrays.asList("Date Range", today.minusDays(25).toString(), today.minusDays(5).toString()))));
        // "Overall" applies no date limit and returns all five rows, even the one from 400 days
        // ago.
        assertEquals(5, table.getCustomers("3", "1", Arrays.asList("Overall")).size());
    }

    /**
     * Keeps each days-ago value whose date is on or after from, in the order of the daysAgo array.
     */
    static List<String> since(LocalDate from, LocalDate today, int[] daysAgo) {
        List<String> names = new ArrayList<>();
        for (int ago : daysAgo) {
            if (!today.minusDays(ago).isBefore(from)) {
                names.add("ago " + ago);
            }
        }
        return names;
    }
}
