/*
 * Unit tests that pin helper behaviour with exact values. They cover HostInfo address rotation,
 * equality and validation; MediaUtil file and folder reads with their size limit; CommonUtil's
 * string, password, IP, time, UUID, signature and array checks; and MOMsg's printing and alias
 * getters. Changing any of these rules means changing the matching assertions.
 */
package com.norsarex;

import static org.junit.jupiter.api.Assertions.*;

import com.norsarex.common.entity.MediaItem;
import com.norsarex.common.util.CommonUtil;
import com.norsarex.common.util.MediaUtil;
import com.xuanwu.msggate.common.protobuf.CommonItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpersTest {

	@Test
	void hostNameResolvesToFiveAddressesThatRotate() {
		// The test expects this name to resolve to five addresses in a fixed order, with the first
		// one in use right after construction.
		HostInfo host = new HostInfo("gateway.test", 7890);
		assertEquals("127.0.0.11", host.getIp());
		for (int i = 2; i <= 5; i++) {
			assertTrue(host.changeHost());
			assertEquals("127.0.0.1" + i, host.getIp());
		}
		// Past the fifth address one call returns false, and the next call returns true with the
		// first address again, so callers can detect a full cycle.
		assertFalse(host.changeHost());
		assertTrue(host.changeHost());
		assertEquals("127.0.0.11", host.getIp());

		HostInfo local = new HostInfo("localhost", 80);
		assertEquals("127.0.0.1", local.getIp());
		assertFalse(local.changeHost());
		HostInfo byIp = new HostInfo("127.0.0.1", 80);
		assertFalse(byIp.changeHost());
		byIp.setUsername("user");
		assertTrue(byIp.needLogin());
		assertFalse(local.needLogin());
		// Equality and hash code ignore the username but not the port.
		assertEquals(local, byIp);
		assertEquals(local.hashCode(), byIp.hashCode());
		byIp.setPort(81);
		assertNotEquals(local, byIp);
		assertEquals(HostInfo.ConnectionType.SOCKET4, HostInfo.ConnectionType.getType(2));
		// An unknown type number falls back to DIRECT rather than failing.
		assertEquals(HostInfo.ConnectionType.DIRECT, HostInfo.ConnectionType.getType(9));
	}

	@Test
	void hostRefusesBadPortIpAndName() {
		HostInfo host = new HostInfo("127.0.0.1", 80);
		assertThrows(IllegalArgumentException.class, () -> host.setPort(65536));
		assertThrows(IllegalArgumentException.class, () -> host.setIp("256.0.0.1"));
		assertThrows(IllegalArgumentException.class, () -> new HostInfo("127.0.0.1", -1));
		assertThrows(IllegalArgumentException.class, () -> new HostInfo("unknown.invalid", 80));
		host.setIp("127.0.0.2");
		assertEquals("127.0.0.2:80", host.toString());
	}

	@Test
	void mediaIsReadUpToOneMebibyte(@TempDir Path dir) throws IOException {
		Files.writeString(dir.resolve("a.txt"), "abc");
		// Exactly 1048576 bytes is the largest file accepted; one byte more makes getMediaFromFile
		// return null.
		Files.write(dir.resolve("exact.bin"), new byte[1048576]);
		Files.write(dir.resolve("big.bin"), new byte[1048577]);
		Files.createDirectory(dir.resolve("sub"));
		MediaItem media = MediaUtil.getMediaFromFile(dir.toString(), "a.txt");
		assertEquals("a.txt", media.getMeta());
		assertArrayEquals("abc".getBytes(), media.getData());
		assertNull(MediaUtil.getMediaFromFile(dir.resolve("big.bin").toString()));
		List<MediaItem> medias = MediaUtil.getMediasFromFolder(dir.toString());
		// Only a.txt and exact.bin come back, because the oversized file and the subfolder are
		// left out.
		assertEquals(2, medias.size());
		assertThrows(FileNotFoundException.class, () -> MediaUtil.getMediasFromFolder(dir.resolve("none").toString()));
		// A missing folder and a plain file fail differently: the first gives
		// FileNotFoundException, the second an IOException with this message.
		IOException notFolder = assertThrows(IOException.class, () -> MediaUtil.getMediasFromFolder(dir.resolve("a.txt").toString()));
		assertTrue(notFolder.getMessage().endsWith("is not a folder?!"));
	}

	@Test
	void commonChecksFollowTheirComments() throws Exception {
		// These cases pin the meaning of the arguments. A blank string passes when the second
		// argument is false, and null fails when it is true. The fourth argument is a length limit
		// counted in code points: two emoji, four chars, fit a limit of 2. The last flag accepts
		// digits only, a leading zero included but no sign.
		assertTrue(CommonUtil.verifyStr(" ", false, true, 1, true));
		assertFalse(CommonUtil.verifyStr(null, true, false, 0, false));
		assertFalse(CommonUtil.verifyStr("12345", true, true, 4, false));
		assertTrue(CommonUtil.verifyStr("\uD83D\uDE00\uD83D\uDE00", true, true, 2, false));
		assertFalse(CommonUtil.verifyStr("-12", true, false, 0, true));
		assertTrue(CommonUtil.verifyStr("012", true, false, 0, true));

		// A valid password mixes letters and digits, uses nothing else, and needs more than six
		// characters.
		assertTrue(CommonUtil.checkPwd("abcd1234"));
		for (String bad : new String[] {"abcdefgh", "12345678", "abc_1234", "abc123", null}) {
			assertFalse(CommonUtil.checkPwd(bad), bad);
		}

		assertTrue(CommonUtil.isIP("255.0.10.1"));
		for (String bad : new String[] {"256.0.0.1", "1.2.3", "a.b.c.d", "", null}) {
			assertFalse(CommonUtil.isIP(bad), bad);
		}

		long time = LocalDateTime.of(2026, 1, 2, 3, 4, 5, 6_000_000).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// Parses yyyy-MM-dd HH:mm:ss.SSS in the system time zone.
		assertEquals(time, CommonUtil.getTime("2026-01-02 03:04:05.006"));
		long before = System.currentTimeMillis();
		// Unparseable text gives the current time instead of an error.
		assertTrue(CommonUtil.getTime("yesterday") >= before);
		long other = CommonUtil.getTime("1999-12-31 23:59:59.999");
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> runs = new ArrayList<>();
		// 4000 calls on four threads alternate between two inputs, and each must return its own
		// input's value. Parse state shared across threads would make some results mismatch.
		for (int i = 0; i < 4000; i++) {
			boolean even = i % 2 == 0;
			runs.add(pool.submit(() -> CommonUtil.getTime(even ? "2026-01-02 03:04:05.006" : "1999-12-31 23:59:59.999") == (even ? time : other)));
		}
		pool.shutdown();
		for (Future<Boolean> run : runs) {
			assertTrue(run.get());
		}

		UUID uuid = UUID.randomUUID();
		assertEquals(uuid, CommonUtil.getUUID(uuid.toString()));
		assertNull(CommonUtil.getUUID("not-a-uuid"));
		assertNull(CommonUtil.getUUID(" "));

		// Pinned to a fixed value, so any change in how the signature is built fails here.
		assertEquals("f2197f039f297803b80a9f0081399a26", CommonUtil.createSignature("USER1", "123", "key"));

		assertFalse(CommonUtil.isValidArray(null));
		assertFalse(CommonUtil.isValidArray(new Object[0]));
		assertTrue(CommonUtil.isValidArray(new Object[] {1}));
	}

	@Test
	void uplinkMessagePrintsItsFields() {
		MOMsg fresh = new MOMsg();
		assertTrue(fresh.toString().endsWith("respId=null]"), fresh.toString());

		UUID uuid = UUID.randomUUID();
		MOMsg msg = new MOMsg();
		msg.setPhone("13800000001");
		msg.setContent("reply");
		msg.setSepcNumber("10690");
		msg.setRecevieTime(0);
		msg.setRespId(CommonItem.UUID.newBuilder().setMostSigBits(uuid.getMostSignificantBits())
				.setLeastSigBits(uuid.getLeastSignificantBits()).build());
		assertTrue(msg.toString().startsWith("MOMsg [phone=13800000001, content=reply,"), msg.toString());
		assertTrue(msg.toString().endsWith("respId=" + uuid + "]"), msg.toString());
		// Covers the alias getters: id is empty, and the others return phone, content and
		// sepcNumber. The receive time is formatted by CommonUtil.sdf.
		assertEquals("", msg.getId());
		assertEquals("13800000001", msg.getSrcterminalid());
		assertEquals("reply", msg.getMsgcontent());
		assertEquals("10690", msg.getDestid());
		assertEquals(CommonUtil.sdf.format(new java.util.Date(0)), msg.getReceivetime());
	}
}
