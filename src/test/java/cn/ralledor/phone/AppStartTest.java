/*
 * Runs Application.onCreate under StandInRunner and checks what startup leaves behind. The tests
 * cover values in CoachState and rows in the local database after editing records that
 * StandInServer returns, a table clear keyed by the lastCleasrVersion setting, and a crash log
 * that is written, uploaded and then removed. Shared server records changed by a test are restored
 * in finally blocks.
 */
package cn.ralledor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.host.MainThread.runUntil;

import cn.ralledor.phone.app.tool.StringDigest;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class AppStartTest {

	/**
	 * Counts OftenUse rows through EntityDao, passing where as the third query argument.
	 */
	private static int rows(String where) {
		return new EntityDao<OftenUse>(OftenUse.class).query(false, where, null, null, null, null).size();
	}

	@Test
	public void startLoadsSystemParametersAndSyncsTheUsersPassengers() throws Exception {
		StandInServer s = StandInServer.get();
		// The parameter record is edited in place; the finally block puts back 5.
		JsonObject seats = s.find("parameters", "code", "016");
		seats.addProperty("paramvalue", "6");
		JsonArray passengers = JsonParser.parseString("[{id:'p1',userid:'1001',name:'张三',idnum:'360102199001011234',"
				+ "cardtype:'1',cardtypeval:'身份证',email:'',phonenum:'13800000000'},{id:'p2',userid:'1001',name:'李四',"
				+ "idnum:'360102199202021234',cardtype:'1',cardtypeval:'身份证',email:'',phonenum:''}]").getAsJsonArray();
		s.list("passengers").addAll(passengers);
		try {
			VipUser user = new VipUser();
			user.setUserid("1001");
			MyApplication.initDbHelper().saveObject(user);
			RuntimeEnvironment.getApplication().onCreate();
			// runUntil keeps checking until the seat count reflects the edited 6 and both added
			// passengers are stored for user 1001.
			assertTrue(runUntil(() -> CoachState.seatCount == 6 && rows("vipid=1001") == 2));
			assertTrue(CoachState.isLoaded);
			assertEquals(3, CoachState.queryType);
			assertEquals("暂停网上售票，请到车站购票", CoachState.zone);
			assertEquals(1, rows("vipid=1001 and name='李四'"));
			assertTrue(MyApplication.initDbHelper().getString("cardtypelist", "").contains("护照"));
		} finally {
			seats.addProperty("paramvalue", "5");
			// Takes the added passenger objects back out, so later tests see the server list as it
			// was.
			for (int i = 0; i < passengers.size(); i++) {
				s.list("passengers").remove(passengers.get(i));
			}
		}
	}

	@Test
	public void versionUpgradeClearsTheTablesOnce() {
		EntityDao<OftenUse> dao = new EntityDao<OftenUse>(OftenUse.class);
		OftenUse use = new OftenUse();
		use.setId("x1");
		MyApplication.initDbHelper().a("lastCleasrVersion", "0.9");
		dao.insert(use);
		RuntimeEnvironment.getApplication().onCreate();
		// The first onCreate must empty the table and store 1.0 under lastCleasrVersion; the
		// second, after a fresh insert, must keep the row, so the clear does not repeat once 1.0
		// is stored.
		assertEquals(0, rows(null));
		assertEquals("1.0", MyApplication.initDbHelper().getString("lastCleasrVersion", ""));
		dao = new EntityDao<OftenUse>(OftenUse.class);
		dao.insert(use);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(1, rows(null));
	}

	@Test
	public void uncaughtExceptionWritesTheCrashLogAndUploadsIt() throws Exception {
		SecurityManager before = System.getSecurityManager();
		// CrashHandler ends the process after its upload; the test JVM refuses that exit.
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the installed manager from blocking the rest
			// of the run; only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("崩溃测试");
			});
			crashing.start();
			// join returns only after the uncaught-exception handling has finished, because that
			// handling runs on the dying thread itself.
			crashing.join();
		} finally {
			System.setSecurityManager(before);
		}
		// The log is named after the digest of the exception message.
		String name = StringDigest.digest("崩溃测试") + ".log";
		JsonObject log = StandInServer.get().find("errorlogs", "function", name);
		assertNotNull(log);
		// errorname must be the digest of the uploaded content.
		assertEquals(StringDigest.digest(log.get("content").getAsString()), log.get("errorname").getAsString());
		assertTrue(log.get("content").getAsString().contains("java.lang.IllegalStateException: 崩溃测试"));
		// The local log file must be gone after the upload.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).exists());
	}
}
