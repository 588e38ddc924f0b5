package net.rendatec.desktop.runtime.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Date;

import net.rendatec.desktop.runtime.OSValidator;

import org.apache.log4j.Logger;

public class TaskManagerUtil {
	private static TaskManagerUtil taskManager;
	private static final Logger logger = Logger
			.getLogger(TaskManagerUtil.class);
	/**
	 * The directory must already exist; neither createNewFile nor newBufferedWriter creates parent
	 * directories.
	 */
	private static final String DEFAULT_PID_FILE = System.getProperty("user.home")
			+ "/.BAC/Desktop/pid.txt";

	/**
	 * Registra el PID actual en archivo PID
	 */
	public void saveLastPid() {
		long pid = getPid();
		logger.info("PID actual: " + pid);
		writeFileOnPidFile(Long.toString(pid));
	}

	/**
	 * Obtiene el PID asignado a la maquina virtual
	 */
	private long getPid() {
		final String processName = ManagementFactory.getRuntimeMXBean().getName();
		// Relies on the runtime name having the "pid@host" form; any other form throws
		// NumberFormatException.
		return Long.parseLong(processName.split("@")[0]);
	}

	/**
	 * Cierra el PID anterior registrado en PID File
	 * 
	 * @throws IOException
	 */
	public void killLastPid() throws IOException {
		String[] taskToKill = null;
		// On other systems nothing is run and the PID file is not read.
		if (OSValidator.isWindows()) {
			// The "/c" switch ends the spawned cmd process once taskkill finishes.
			taskToKill = new String[] { "cmd", "/c", "taskkill", "/pid",
					loadPidFile() + "" };
		}
		// Solo se soporta el cierre del proceso en Windows
		if (taskToKill != null) {
			Runtime.getRuntime().exec(taskToKill);
		}
	}

	/**
	 * Carga la informacion guardada en PID file
	 */
	private Long loadPidFile() {
		String number = "";

		File pidFile = new File(DEFAULT_PID_FILE);
		// A new file is seeded with "0", which makes taskkill target PID 0.
		if (!pidFile.exists()) {
			try {
				pidFile.createNewFile();
				writeFileOnPidFile("0");
				logger.info("PID file no encontrado, se crea uno nuevo.");
			} catch (IOException e) {
				logger.error(e);
			}
		}
		Path path = FileSystems.getDefault().getPath(DEFAULT_PID_FILE);

		// Un PID file con una hora o mas de antiguedad se descarta
		try{
			FileTime filetime = Files.getLastModifiedTime(path);
			long minutes = ((new Date().getTime()- filetime.toMillis())/60000);
			logger.info("Antiguedad del PID file: " + minutes + " minutos");
			// An old file is deleted here, so the FileReader below fails and the PID falls back to
			// 0.
			if (minutes >= 60) {
				File file = new File(DEFAULT_PID_FILE);
				boolean isDeleted = (file.exists()) ? file.delete() : false;
				logger.info("Â¿Pid File borrado por antiguedad?" + isDeleted);
			}
		} catch (IOException e) {
			logger.error(e);
		}

		
		try (BufferedReader br = new BufferedReader(new FileReader(DEFAULT_PID_FILE))) {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}
			// Trimming removes the line separators added above, so a single line "1234" yields
			// "1234".
			number = sb.toString().trim();
			logger.info("PID cargado del archivo: " + number);

		} catch (Exception e) {
			logger.error(e);
		}

		// Non-numeric contents throw NumberFormatException from here up to the caller.
		return (!number.isEmpty()) ? new Long(number) : 0;
	}

	private void writeFileOnPidFile(String message) {
		Path path = Paths.get(DEFAULT_PID_FILE);

		// Truncates any existing contents, so the file only ever holds the latest value.
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {
			writer.write(message);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	public synchronized static TaskManagerUtil instance() {
		if (taskManager != null) {
			return taskManager;
		}
		taskManager = new TaskManagerUtil();
		return taskManager;
	}

}
