/*
 * Checks the rules the shared DatabaseHelper singleton keeps for its tables. Each
 * createXIfNotExist call returns a positive id on the first insert. It returns 0 when a row with
 * the same key is already stored, and leaves that stored row unchanged. clearDB empties the
 * tables, getAllTicket lists the newest ticket first, and deleteTicket returns how many rows it
 * removed. The size checks assume each test starts with empty tables, which the shared tearDown
 * after each test has to provide.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.City;
import com.elraria.sepoor.sqlite.model.HotRoute;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.sqlite.model.Ticket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DatabaseHelper's rules that the sync and the tickets tab rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * The helper is taken through getInstance with the application context, so it is the same
	 * instance that app code gets; rows left behind would carry into later tests.
	 */
	private final DatabaseHelper mDb = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void ifNotExistInsertsReturnZeroWhenTheKeyIsStored() {
		City city = new City();
		city.setName("Bandung");
		assertTrue(mDb.createCityIfNotExist(city) > 0);
		// The same name again counts as a duplicate, so nothing is inserted and 0 comes back
		// instead of a new id.
		assertEquals(0, mDb.createCityIfNotExist(city));

		Station station = new Station();
		station.setCode("BD");
		station.setText("Bandung");
		assertTrue(mDb.createStationIfNotExist(station) > 0);
		// Only the code decides a duplicate: with the same code but a changed text, the call still
		// returns 0 and the stored text stays the first one.
		station.setText("Bandung Hall");
		assertEquals(0, mDb.createStationIfNotExist(station));
		assertEquals("Bandung", mDb.getAllStation().get(0).getText());

		HotRoute route = new HotRoute();
		route.setRoute("GMR-BD");
		assertTrue(mDb.createHotRouteIfNotExist(route) > 0);
		assertEquals(0, mDb.createHotRouteIfNotExist(route));

		assertTrue(mDb.createTicketIfNotExist(ticket("ABC123")) > 0);
		assertEquals(0, mDb.createTicketIfNotExist(ticket("ABC123")));
		// One row in each table shows that the duplicate calls above added nothing.
		assertEquals(1, mDb.getAllCity().size());
		assertEquals(1, mDb.getAllHotRoute().size());
		assertEquals(1, mDb.getAllTicket().size());

		// clearDB is checked on cities, stations and tickets; hot routes are not asserted after
		// it.
		mDb.clearDB();
		assertEquals(0, mDb.getAllCity().size());
		assertEquals(0, mDb.getAllStation().size());
		assertEquals(0, mDb.getAllTicket().size());
	}

	@Test
	public void ticketsListNewestFirstAndDeleteByCode() throws Exception {
		mDb.createTicketIfNotExist(ticket("OLD001"));
		// created is kept to the second.
		Thread.sleep(1100);
		// Without the gap of more than a second, both tickets could carry the same created value,
		// and that value could not order them newest first.
		mDb.createTicketIfNotExist(ticket("NEW002"));

		List<Ticket> tickets = mDb.getAllTicket();
		assertEquals("NEW002", tickets.get(0).getCode());
		assertEquals("OLD001", tickets.get(1).getCode());

		// The fresh Ticket carries only its code, so deletion matches by code; 1 is the count of
		// rows removed, and the repeat finds none and returns 0.
		assertEquals(1, mDb.deleteTicket(ticket("OLD001")));
		assertEquals(0, mDb.deleteTicket(ticket("OLD001")));
		assertEquals(1, mDb.getAllTicket().size());
	}

	/**
	 * Builds a Ticket with only its code set, the key these tests rely on.
	 */
	private static Ticket ticket(String code) {
		Ticket ticket = new Ticket();
		ticket.setCode(code);
		return ticket;
	}
}
