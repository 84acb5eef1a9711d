/*
 * Stores data locally in two ways. EntityDao keeps OftenUse rows and queries them with raw where
 * clauses, ordering and a limit. PreferencesStore, returned by MyApplication.initDbHelper, saves a
 * whole VipUser bean and single strings. Each test writes, reads back and checks the values.
 */
package cn.ralledor.phone.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.user.bean.VipUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class StoresTest {

	private static OftenUse rider(String id, String vipid, String name, String cardid) {
		OftenUse use = new OftenUse();
		use.setId(id);
		use.setVipid(vipid);
		use.setName(name);
		use.setCardid(cardid);
		return use;
	}

	@Test
	public void entityDaoStoresQueriesAndDeletesOftenUseRows() {
		EntityDao<OftenUse> dao = new EntityDao<OftenUse>(OftenUse.class);
		dao.insert(rider("1", "0", "王五", "012345"));
		dao.insert(rider("2", "1001", "赵六", "360102"));
		dao.insert(rider("3", "1001", "孙七", "360103"));
		// A second row with the id of an existing one is refused, and insert reports this by
		// returning false.
		assertFalse(dao.insert(rider("3", "1001", "重复", "360104")));
		// the callers' where clauses: quoted text, unquoted numbers, order by and limit
		assertEquals("王五", dao.query(false, "cardid='012345' AND vipid=0", null, null, null, null).get(0).getName());
		// Two rows have vipid 1001; ordering by id descending with limit "1" keeps only id 3.
		List<OftenUse> mine = dao.query(false, "(vipid=1001) or (vipid='1001')", null, null, "id desc", "1");
		assertEquals(1, mine.size());
		assertEquals("孙七", mine.get(0).getName());
		OftenUse changed = rider("2", "1001", "赵六六", "360102");
		dao.update(changed, "id=2");
		assertEquals("赵六六", dao.query(false, "id=2", null, null, null, null).get(0).getName());
		// Deleting by vipid removes rows 2 and 3 and leaves row 1. An empty where clause then
		// deletes everything that is left.
		dao.delete("vipid=1001");
		assertEquals(1, dao.query(false, null, null, null, null, null).size());
		dao.delete("");
		assertEquals(0, dao.query(false, null, null, null, null, null).size());
	}

	@Test
	public void preferencesStoreReadsBackABeanAndAString() {
		PreferencesStore store = MyApplication.initDbHelper();
		VipUser user = new VipUser();
		user.setUserid("1001");
		user.setClienttoken("token-1");
		store.saveObject(user);
		store.a("lastDialogShowDate", "2026-12-15");
		VipUser read = store.a(VipUser.class);
		assertEquals("1001", read.getUserid());
		assertEquals("token-1", read.getClienttoken());
		// A field the saved bean never set reads back as an empty string, not null.
		assertEquals("", read.getSex());
		assertEquals("2026-12-15", store.getString("lastDialogShowDate", null));
	}
}
