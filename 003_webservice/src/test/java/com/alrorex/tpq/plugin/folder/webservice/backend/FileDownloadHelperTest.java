/*
 * Tests FileDownloadHelper.download against a proxied ITpqFolderWebservice. The proxy serves a
 * prebuilt byte stream and records each list of ids it is asked for. writeRecord produces records
 * in the layout the helper reads. The tests cover four cases: a handler that skips a file's data;
 * a stream cut off mid-record, which must raise EOFException rather than count as the end; a
 * cancel before the call, which must request nothing; and ChecksumDto.calculate over byte ranges.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

import static org.junit.jupiter.api.Assertions.*;

import com.alrorex.tpq.plugin.folder.webservice.api.ChecksumDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FileTransferDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloadHelperTest {

	/**
	 * Record layout: a "FileDto" tag, the id as a string, the folder, the name and the checksum,
	 * each as writeUTF. Then the data length and lastModified (1000 times the id) as longs, then
	 * the raw bytes. For id 7 with "erste Datei", that is 11 bytes of data and lastModified 7000.
	 */
	private static void writeRecord(DataOutputStream out, long id, String name, String content) throws Exception {
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		out.writeUTF("FileDto");
		out.writeUTF(String.valueOf(id));
		out.writeUTF("ordner");
		out.writeUTF(name);
		out.writeUTF("checksum" + id);
		out.writeLong(data.length);
		out.writeLong(1000L * id);
		out.write(data);
	}

	/**
	 * The proxy asserts that getFilesForDownloadByIds is the only method called. It copies the id
	 * list and answers with a fresh stream over the bytes.
	 */
	private static ITpqFolderWebservice serviceAnswering(byte[] stream, List<List<Long>> requests) {
		return (ITpqFolderWebservice) Proxy.newProxyInstance(ITpqFolderWebservice.class.getClassLoader(), new Class[] { ITpqFolderWebservice.class },
				(proxy, method, args) -> {
					assertEquals("getFilesForDownloadByIds", method.getName());
					requests.add(new ArrayList<>((List<Long>) args[0]));
					return new ByteArrayInputStream(stream);
				});
	}

	@Test
	void readsEveryRecordAndStopsAtTheEndEvenIfTheHandlerSkipsData() throws Throwable {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeRecord(out, 7, "a.txt", "erste Datei");
		writeRecord(out, 9, "b.txt", "zweite");
		List<List<Long>> requests = new ArrayList<>();
		List<String> received = new ArrayList<>();

		// The handler reads only record 9's data. Record 7's 11 bytes are left for the helper to
		// skip before it reads the next tag.
		FileDownloadHelper.download(serviceAnswering(bytes.toByteArray(), requests), dto -> {
			if (dto.getId() == 9) {
				try {
					received.add(dto.getFilename() + "=" + new String(dto.getFileData().readAllBytes(), StandardCharsets.UTF_8));
				} catch (Exception ex) {
					fail(ex);
				}
			} else {
				// Daten der ersten Datei nicht lesen: der Helper muss sie überspringen
				received.add(dto.getFilename() + " " + dto.getLength() + " " + dto.getLastModified());
			}
		}, Arrays.asList(7L, 9L), null);

		// Record 7 gives "a.txt 11 7000" without its data being read. Record 9 gives its content
		// "zweite".
		assertEquals(Arrays.asList("a.txt 11 7000", "b.txt=zweite"), received);
		// Both ids go out in a single request, in the order given.
		assertEquals(Arrays.asList(Arrays.asList(7L, 9L)), requests);
	}

	@Test
	void brokenStreamIsReportedNotTakenAsTheEnd() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeRecord(out, 7, "a.txt", "erste Datei");
		// der zweite Satz bricht nach der Id ab
		out.writeUTF("FileDto");
		out.writeUTF("9");
		List<String> received = new ArrayList<>();

		// The first, complete record reaches the handler before the cut-off second one raises
		// EOFException.
		assertThrows(EOFException.class, () -> FileDownloadHelper.download(serviceAnswering(bytes.toByteArray(), new ArrayList<>()),
				dto -> received.add(dto.getFilename()), Arrays.asList(7L, 9L), null));
		assertEquals(Arrays.asList("a.txt"), received);
	}

	@Test
	void canceledDownloadRequestsNothing() {
		CancelManager cancelManager = new CancelManager();
		// checkCanceled is called before cancel, when it does not throw. After cancel, download
		// throws CancelException before the service is called.
		cancelManager.checkCanceled();
		cancelManager.cancel();
		List<List<Long>> requests = new ArrayList<>();
		assertThrows(CancelException.class, () -> FileDownloadHelper.download(serviceAnswering(new byte[0], requests),
				(FileTransferDto dto) -> fail("kein Download erwartet"), Arrays.asList(1L), cancelManager));
		assertTrue(requests.isEmpty());
	}

	@Test
	void checksumCoversTheRequestedRangeOnly(@TempDir Path dir) throws Exception {
		File file = dir.resolve("daten.bin").toFile();
		Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
		File copy = dir.resolve("kopie.bin").toFile();
		Files.write(copy.toPath(), "01234xxxxx".getBytes(StandardCharsets.US_ASCII));

		// The file is 10 bytes long, so asking for 0 to 100 gives an end offset of 10 and equals
		// the checksum over 0 to 10.
		ChecksumDto full = ChecksumDto.calculate(file, 0, 100);
		assertEquals(10, full.getEndOffset());
		assertEquals(ChecksumDto.calculate(file, 0, 10), full);
		// The two files share only "01234", so they match over 0 to 5 and differ over the whole
		// length.
		assertEquals(ChecksumDto.calculate(file, 0, 5), ChecksumDto.calculate(copy, 0, 5));
		assertNotEquals(full, ChecksumDto.calculate(copy, 0, 10));
		assertNotEquals(ChecksumDto.calculate(file, 0, 5), ChecksumDto.calculate(file, 5, 10));
	}
}
