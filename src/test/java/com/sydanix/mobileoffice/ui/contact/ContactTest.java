/*
 * Exercises the contacts tab, hosted alone in a FragmentActivity, which must fetch the contact
 * book for employee e1. Its inner org entry opens DeptContactActivity, whose one list view shows
 * departments and, after a department is clicked, that department's contacts. A contact opens
 * ContactHomeActivity, which fetches the details by employee id, and search is checked through the
 * same list view.
 */
package com.sydanix.mobileoffice.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.main.ContactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class ContactTest extends TabsTestBase {

	/** The contacts tab loads the contact book; inner org → 财务科 → 李四 opens his page. */
	@Test
	public void browseDepartmentsAndOpenContact() {
		FragmentActivity tab = host(new ContactFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK) != null));
		assertEquals("e1", server.last(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK).param("employeeId"));
		// idleFor runs pending work for a fixed time, so the book's answer is stored before the
		// entry is clicked.
		ServerRule.idleFor(300);

		tab.findViewById(R.id.inner_org_struct_ll).performClick();
		Intent it = shadowOf(tab).getNextStartedActivity();
		DeptContactActivity dept = Robolectric.buildActivity(DeptContactActivity.class, it).setup().get();
		ServerRule.idleFor(100);
		ListView depts = dept.findViewById(android.R.id.list);
		// The 3 department rows come from the book the server returned, with 信息科 first.
		assertEquals(3, count(depts));
		assertEquals("信息科", text(row(depts, 0), R.id.name_tv));

		// Row 1's members replace the departments in the same list view, which is looked up again
		// to read them.
		clickRow(depts, 1);
		ServerRule.idleFor(100);
		ListView contacts = dept.findViewById(android.R.id.list);
		assertEquals(1, count(contacts));
		assertEquals("李四", text(row(contacts, 0), R.id.name_tv));

		clickRow(contacts, 0);
		Intent home = shadowOf(dept).getNextStartedActivity();
		ContactHomeActivity contact = Robolectric.buildActivity(ContactHomeActivity.class, home).setup().get();
		// The detail screen's name view exists only after its fetch answers, hence the wait.
		assertTrue(ServerRule.idleUntil(() -> contact.findViewById(R.id.name_tv) != null));
		assertEquals("李四", text(contact, R.id.name_tv));
		assertEquals("财务科", text(contact, R.id.dept_tv));
		// The detail was requested for e2, the id carried by the clicked contact row.
		assertEquals("e2", server.last(AppConfig.NetWork.URI_FETCH_CONTACT_DETAIL).param("employeeId"));
	}

	/** Typing a name in the inner org's search box lists the matching contact, who opens on tap. */
	@Test
	public void searchContacts() {
		FragmentActivity tab = host(new ContactFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK) != null));
		ServerRule.idleFor(300);

		tab.findViewById(R.id.inner_org_struct_ll).performClick();
		DeptContactActivity dept = Robolectric.buildActivity(DeptContactActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ServerRule.idleFor(100);
		dept.etSearch.setText("李");
		// The list is read right after setText with no idle, so the filtered rows must already be
		// in place.
		ListView found = dept.findViewById(android.R.id.list);
		assertEquals(1, count(found));
		assertEquals("李四", text(row(found, 0), R.id.name_tv));

		clickRow(found, 0);
		// The row passes the employee id under ContactHomeActivity.EXTRA_EMPLOYEE_ID.
		assertEquals("e2", shadowOf(dept).getNextStartedActivity().getStringExtra(ContactHomeActivity.EXTRA_EMPLOYEE_ID));
	}
}
