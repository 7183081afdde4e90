/*
 * Static helpers that move job files between a Communicator peer and local folders, and that read
 * and write the plain-text files a job uses. upload splits a file into DataPackage messages, the
 * last one flagged as the end. download writes incoming packages to disk until it sees that flag,
 * so the two must be paired on the same connection. Command files and log files are key=value
 * lines whose order saveCommandFile, createLogFile and their readers agree on. Matrix and vector
 * files hold doubles, and their readers, like the list reader, stop at the first blank line; the
 * test methods check the same formats while driving a progress bar.
 */
package rs.ac.bg.etf.kdp.rs040337.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.DataPackage;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.util.exception.CommandException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class FileUtil {

	/**
	 * Streams folder/fileName to the peer as a series of DataPackage messages. Any open, read or
	 * close failure becomes one FileUtilException, thrown only after the input has been closed. A
	 * null progressBar skips the progress updates.
	 */
	public static void upload(JProgressBar progressBar, Communicator c, String folder, String fileName) throws FileUtilException {
		File file = new File(folder + File.separator + fileName);
		BufferedInputStream br = null;
		boolean error = false;
		try {
			//citanje podataka iz fajla
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			br =  new BufferedInputStream(new FileInputStream(file));
			
			//fajl se ceo ne salje u jednom paketu nego se deli na vise paketa fiksne velicine.
			//velicina fajla
			long length = file.length();
			//trenutna pozicija
			long current = 0;
			//broj paketa koji su poslati
			int blockNum = 0;
			
			//prazan fajl se salje kao jedan prazan paket sa flagom za kraj
			do {
				//priprema se paket za slanje
				DataPackage block;
				// With more than 5000 bytes left a default package is used; otherwise the package
				// is sized exactly to the remainder and marked last, so the tail goes out carrying
				// the end flag that download waits for.
				if(length - current > 5000L) {
					block = new DataPackage();
				}
				else {
					//postavlja se flag za kraj citanja
					block = new DataPackage((int)(length - current));
					block.setEndFlag(true);
				}
				//podaci se citaju iz fajla
				int blockSize = br.read(block.getBuffer());
				//velicina procitanih podataka
				block.setLength(blockSize);
				//azurira se trenutna pozicija
				current += blockSize;
				// Because of the post-increment, the test sees the count from before this package.
				// The flush therefore runs ahead of the 21st package, and after blockNum restarts
				// at 0 the next flushes come before the 42nd, the 63rd and so on.
				if(blockNum++ >= 20) {
					//posle svakih 20 poslatih paketa radi se flush
					c.flush();
					blockNum = 0;
				}
				c.writeMessage(new Message(block));
				block = null;
				// Length 8000 with current 4000 gives (100.0/8000)*4000 = 50. For an empty file
				// both are 0, so 100.0/0*0 is NaN and the int cast yields 0.
				int percent = (int)((100.0 / length) * current);
				if(progressBar != null) {
					progressBar.setValue(percent);
				}
			} while(current < length);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			error = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		
		// The close runs on both the success and the failure path, so the stream is released
		// before the exception is raised.
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
		
		//pokreni izuzetak da naznaci prekid operacije
		if(error) throw new FileUtilException();
	}
	
	/**
	 * Receiving side of upload: writes the payload of each incoming DataPackage to folder/fileName
	 * until a package with the end flag arrives. Open, read and close failures, including a
	 * rejected name, are gathered into one FileUtilException thrown after the output is closed.
	 */
	public static void download(Communicator c, String folder, String fileName) throws FileUtilException {
		OutputStream out = null;
		boolean error = false;
		try {
			//upis podataka u fajl
			try {
				if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
				// FileOutputStream creates the file or truncates an existing one; the folder
				// itself must already exist.
				out = new FileOutputStream(folder + File.separator + fileName);
			}
			catch (FileNotFoundException e) {
				//fajl ne moze da se napravi, ali se paketi ipak citaju do kraja da veza ostane uskladjena
				error = true;
				Logger.error(new FileUtil(), "" + e);
			}
			boolean endFlag = false;
			
			while(!endFlag) {
				//primanje paketa za upis u fajl
				Message msg = c.readMessage();
				DataPackage packet = (DataPackage)msg.getData();
				// Only getLength bytes of each buffer are written, so an exactly sized final
				// package adds no padding.
				if(out != null) out.write(packet.getBuffer(), 0, packet.getLength());
				endFlag = packet.isEndFlag();
			}
		} 
		catch (IOException e) {
			error = true;
			Logger.error(new FileUtil(), "" + e);
		}
		catch (ClassNotFoundException e) {
			error = true;
			Logger.error(new FileUtil(), "" + e);
		}
		
		try {
			if(out != null) out.close();
		}
		catch (IOException e) {
			error = true;
		}
		
		//pokreni izuzetak da naznaci prekid operacije
		if(error) throw new FileUtilException();
	}
	
	/**
	 * Checks that a command can run against folder. The command string must name a CommandEnum
	 * constant, and the input-matrix file must pass isWithinFolder and exist; solve and calculate
	 * also need an existing data file. Any failed check throws CommandException, and a valid
	 * command returns normally.
	 */
	public static void exists(String folder, CommandInfo commandInfo) throws CommandException {
		CommandEnum command = null;
		try{
			//da li komanda postoji
			command = CommandEnum.valueOf(commandInfo.getCommand());
		}
		catch(IllegalArgumentException e) {
			throw new CommandException();
		}
		
		if(!isWithinFolder(commandInfo.getInMatrix())) {
			throw new CommandException();
		}
		File file = new File(folder + File.separator + commandInfo.getInMatrix());
		//da li fajl sa ulaznom matricom postoji
		if(!file.exists()) {
			throw new CommandException();
		}
		
		// The other commands use only the input matrix, so nothing more is checked for them.
		switch(command) {
			//komanda je solve ili calculate
			case solve: case calculate:
				if(!isWithinFolder(commandInfo.getData())) {
					throw new CommandException();
				}
				file = new File(folder + File.separator + commandInfo.getData());
				//provera da li postoji fajl sa podacima
				if(!file.exists()) {
					throw new CommandException();
				} else break;
				
			default:
				break;
		}
	}
	
	/**
	 * Validates with exists, then writes the command file into directory/job_<jobId>, which must
	 * already exist. A CommandException from exists propagates before any file is touched. Lines
	 * go out as command, inMatrix, data only for solve and calculate, then result, which is the
	 * order readCommandFile expects.
	 */
	public static void saveCommandFile(String directory, String commandFileName, String jobId, CommandInfo commandInfo) throws CommandException {
		Logger.info(new FileUtil(), "saveCommandFile START :: directory=" + directory);
		exists(directory, commandInfo);
		String jobFolder = directory + File.separator + "job_" + jobId;
		PrintWriter pout = null;
		try {
			//otvara se fajl Command.txt za upis
			pout = new PrintWriter(new FileWriter(jobFolder + File.separator + commandFileName));
			//upise se komanda i ulazni podaci
			pout.println("command=" + commandInfo.getCommand());
			pout.println("inMatrix=" + commandInfo.getInMatrix());
			//odredjuje se tip komande
			CommandEnum command = CommandEnum.valueOf(commandInfo.getCommand());
			switch(command) {
				//komanda je solve ili calculate
				case solve: case calculate:
					pout.println("data=" + commandInfo.getData());
					break;
				
				default:
					break;
			}
			pout.println("result=" + commandInfo.getResult());
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		if(pout != null) pout.close();
		Logger.info(new FileUtil(), "saveCommandFile END");
	}
	
	/**
	 * Parses a file written by saveCommandFile. Each line is split at its first '=': the left part
	 * must equal the expected key and the right part is the value, so 'inMatrix=a=b.txt' gives key
	 * inMatrix and value 'a=b.txt'. An empty or truncated file, or a line without '=', raises
	 * NotRegularDataException. I/O failures and an unknown command name raise FileUtilException.
	 */
	public static CommandInfo readCommandFile(String folder, String fileName) throws FileUtilException, NotRegularDataException {
		CommandInfo commandInfo = new CommandInfo();
		File file = new File(folder + File.separator + fileName);
		BufferedReader br = null;
		boolean error = false;
		boolean notRegular = false;
		try {
			//otvara se fajl za citanje
			br = new BufferedReader(new FileReader(file));
			String data = br.readLine();
			// With no '=' indexOf returns -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException. At end of file data is null, which throws
			// NullPointerException. Both land in the catch further down.
			if(!data.substring(0, data.indexOf("=")).equals("command")) {
				//prva linija ne sadrzi kljuc command, to znaci da fajl nije regularan
				br.close();
				throw new NotRegularDataException();
			}
			//cita se komanda i ulazni podaci
			commandInfo.setCommand(data.substring(data.indexOf("=") + 1));
			data = br.readLine();
			if(!data.substring(0, data.indexOf("=")).equals("inMatrix")) {
				//druga linija ne sadrzi kljuc inMatrix, to znaci da fajl nije regularan
				br.close();
				throw new NotRegularDataException();
			}
			commandInfo.setInMatrix(data.substring(data.indexOf("=") + 1));
			//odredjuje se tip komande
			CommandEnum command = CommandEnum.valueOf(commandInfo.getCommand());
			switch(command) {
				//komanda je solve ili calculate
				case solve: case calculate:
					data = br.readLine();
					if(!data.substring(0, data.indexOf("=")).equals("data")) {
						//treca linija ne sadrzi kljuc data, to znaci da fajl nije regularan
						br.close();
						throw new NotRegularDataException();
					}
					commandInfo.setData(data.substring(data.indexOf("=") + 1));
					break;
					
				default:
					break;
			}
			data = br.readLine();
			if(!data.substring(0, data.indexOf("=")).equals("result")) {
				//treca ili cetvrta linija ne sadrzi kljuc result, to znaci da fajl nije regularan
				br.close();
				throw new NotRegularDataException();
			}
			commandInfo.setResult(data.substring(data.indexOf("=") + 1));
		}
		catch (FileNotFoundException e) {
			error = true;
		}
		catch (IOException e) {
			error = true;
		}
		catch(IllegalArgumentException e) {
			//pogresno ime komande
			error = true;
			Logger.error(new FileUtil(), e.getMessage());
		}
		catch(NullPointerException | IndexOutOfBoundsException e) {
			//fajl je prazan, skracen ili linija nema znak =, to znaci da fajl nije regularan
			notRegular = true;
		}
		
		try {
			if(br != null)
				br.close();
		}
		catch (IOException e) {
			error = true;
		}
		
		// notRegular is checked first, so a malformed file that also fails on close reports
		// NotRegularDataException.
		if(notRegular) throw new NotRegularDataException();
		if(error) throw new FileUtilException();
		else Logger.info(new FileUtil(), commandInfo.getCommand() + ", " + commandInfo.getInMatrix() + ", " + commandInfo.getData() + ", " + commandInfo.getResult());
		
		return commandInfo;
	}
	
	/**
	 * Writes one value on one line; FileWriter replaces any existing file rather than appending.
	 */
	public static void saveDoubleToFile(String folder, String fileName, double data) throws IOException {
		if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
		PrintWriter pout = new PrintWriter(new FileWriter(folder + File.separator + fileName));
		pout.println(data);
		pout.close();
	}
	
	public static void saveDoubleListToFile(String folder, String fileName, double[] dataList) throws IOException {
		if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
		PrintWriter pout = new PrintWriter(new FileWriter(folder + File.separator + fileName));
		for(double data : dataList) {
			pout.println(data);
		}
		pout.close();
	}
	
	/**
	 * Each value is followed by a space, so every row ends with a trailing space. readInMatrixFile
	 * accepts this because String.split drops trailing empty strings.
	 */
	public static void saveDoubleMatrixToFile(String folder, String fileName, double[][] dataMatrix) throws IOException {
		if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
		PrintWriter pout = new PrintWriter(new FileWriter(folder + File.separator + fileName));
		for(double dataList[] : dataMatrix) {
			for(double data : dataList) {
				pout.print(data);
				pout.print(' ');
			}
			pout.println();
		}
		pout.close();
	}

	/**
	 * Writes one string per line. Unlike the double savers, it logs failures, a rejected name
	 * included, instead of throwing.
	 */
	public static void saveStringListToFile(String folder, String fileName, List<String> dataList) {
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			PrintWriter pout = new PrintWriter(new FileWriter(folder + File.separator + fileName));
			for(String data : dataList) {
				pout.println(data);
			}
			pout.close();
		} 
		catch (IOException e) {
			Logger.error(new FileUtil(), "Can't create file: " + folder + File.separator + fileName);		
		}
	}
	
	/**
	 * Writes a single 'status=' line holding the given value; failures are only logged.
	 */
	public static void saveStringToFile(String folder, String fileName, String data) {
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			PrintWriter pout = new PrintWriter(new FileWriter(folder + File.separator + fileName));
			pout.println("status=" + data);
			pout.close();
		}
		catch (IOException e) {
			Logger.error(new FileUtil(), "Can't create file: " + folder + File.separator + fileName);		
		}
	}
	
	/**
	 * Creates job_<jobId>/log.txt under storage, and the job folder must already exist. The file
	 * holds start, id, workstation, finish and status in that order, with status set to Ready.
	 * saveFieldToLogFile and readFieldFromLogFile later update and query these lines.
	 */
	public static void createLogFile(String storage, String jobId) {
		try {
			FileWriter fileWriter = new FileWriter(storage + File.separator + "job_" + jobId + File.separator + "log.txt");
			PrintWriter pout = new PrintWriter(fileWriter);
			pout.println("start=" + TimeUtil.getTime());
			pout.println("id=" + jobId);
			pout.println("workstation=");
			pout.println("finish=");
			pout.println("status=Ready");
			pout.close();
		} catch (IOException e) {
			Logger.error(new FileUtil(), "Can't create file: " + storage + File.separator + "job_" + jobId + File.separator + "log.txt");
		}
	}
	
	/**
	 * Rewrites log.txt, replacing the first line that contains field with field=data. Lines are
	 * loaded only up to the first blank line, so anything after one is dropped on rewrite. If no
	 * line contains the field, the content is unchanged but the file is still rewritten.
	 */
	public static void saveFieldToLogFile(String storage, String jobId, String field, String data) {
		File file = new File(storage + File.separator + "job_" + jobId + File.separator + "log.txt");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			List<String> content = new ArrayList<String>();
			String row;
			while((row = br.readLine()) != null && !row.trim().equals(""))
			{
				content.add(row);
			}
			br.close(); 
			for(int i=0; i<content.size(); i++)
			{
				// Matching is by substring anywhere in the line, not by key, so the first line
				// whose text contains the field name is the one replaced.
				int ind = content.get(i).indexOf(field);
				if(ind==-1)
					continue;
				else
				{
					String newValue = field + "=" + data;
					content.set(i, newValue);
					break;
				}
			}
			Logger.info(new FileUtil(), content.toString());
			FileWriter fileWriter = new FileWriter(file);
			PrintWriter pout = new PrintWriter(fileWriter);
			for(int i=0; i<content.size(); i++)
			{
				pout.println(content.get(i));
			}
			pout.close();
		}catch(FileNotFoundException e) {
			data = "File on server not found";
			e.printStackTrace();
		}catch(IOException e) {
			data = "Server reading file error";
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the first line containing field and returns the text after it, skipping one more
	 * character for the '='. For 'status=Running' and field 'status', ind is 0 and substring(7)
	 * gives 'Running'. A missing field yields 'Server reading file error' and a missing file 'File
	 * on server not found', so callers receive these strings in place of a value.
	 */
	public static String readFieldFromLogFile(String storage, String jobId, String field) {
		String data = null;
		File file = new File(storage + File.separator + "job_" + jobId + File.separator + "log.txt");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String content = br.readLine();
			int ind = -1;
			while(content != null && ind == -1){
				ind = content.indexOf(field);
				if(ind == -1) content = br.readLine();
			}
			if(ind != -1){
				data = content.substring(ind+field.length()+1);
				Logger.info(new FileUtil(), field + "=" + data);
			}
			else{
				data = "Server reading file error";
				Logger.error(new FileUtil(), "Server reading file error");
			}
			br.close();
		}catch(FileNotFoundException e1) {
			data = "File on server not found";
			Logger.error(new FileUtil(), e1.getMessage());
		}catch(IOException e2) {
			data = "Server reading file error";
			Logger.error(new FileUtil(), e2.getMessage());
		}
		return data;
	}

	/**
	 * Parses a square matrix. Each line up to the first blank one is a row of values separated by
	 * single spaces; the first row fixes the column count, every row must match it, and the row
	 * count must equal it. Three lines of '1 2 3' give a 3x3 matrix. Any parse, size or I/O
	 * problem becomes NotRegularDataException, while an empty file passes with 0 rows and 0
	 * columns and yields a 0x0 array.
	 */
	public static double[][] readInMatrixFile(String folder, String fileName) throws NotRegularDataException {
		File file = new File(folder + File.separator + fileName);
		BufferedReader br = null;
		double[][] matrix = null;
		boolean error = false;
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			br = new BufferedReader(new FileReader(file));
			String rowString;
			List<double[]> rows = new ArrayList<double[]>();
			int numColumns = 0;
			while((rowString = br.readLine()) != null && !rowString.trim().equals("")) {
				// Splitting on a single space means two adjacent spaces, or a leading one, produce
				// an empty token, which Double.parseDouble rejects with NumberFormatException.
				String[] stringArray = rowString.split(" ");
				if(numColumns == 0) {
					numColumns = stringArray.length;
				}
				if(stringArray.length != numColumns) {
					Logger.info(new FileUtil(), "row and colum number: " + stringArray.length + ", " + numColumns);
					br.close();
					throw new NotRegularDataException();
				}
				double[] row = new double[numColumns];
				int index = 0;
				for(String s : stringArray) {
					row[index++] = Double.parseDouble(s);
				}
				rows.add(row);
			}
			int numRows = rows.size();
			if(numRows != numColumns) {
				br.close();
				throw new NotRegularDataException();
			}
			matrix = new double[numRows][];
			for(int i=0; i<numRows; i++) {
				matrix[i] = rows.get(i);
			}
		}
		catch (FileNotFoundException e) {
			Logger.error(new FileUtil(), "FileNotFoundException");
			error = true;
		}
		catch (IOException e) {
			Logger.error(new FileUtil(), "IOException");
			error = true;
		}
		catch (NumberFormatException e) {
			Logger.error(new FileUtil(), "NumberFormatException");
			error = true;
		}
		
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {
			Logger.error(new FileUtil(), "IOException");
			error = true;
		}
		
		if(error) throw new NotRegularDataException();
		return matrix;
	}
	
	/**
	 * Vraca dimenziju matrice za odrediti progres bar
	 */
	public static int testInMatrixFile(String folder, String fileName, JProgressBar progressBar) throws NotRegularDataException {
		// Applies the same checks as readInMatrixFile without keeping the values, and returns the
		// dimension. With a progress bar, row r of n sets (int)(75.0 / n * r): n = 4 gives 18, 37,
		// 56 and 75, leaving 75 to 100 for testDataFile.
		Logger.info(new FileUtil(), "testInMatrixFile START");
		File file = new File(folder + File.separator + fileName);
		BufferedReader br = null;
		boolean error = false;
		int numColumns = 0;
		int numRows = 0;
		int percentStep = 0;
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			br = new BufferedReader(new FileReader(file));
			String rowString;
			while((rowString = br.readLine()) != null && !rowString.trim().equals("")) {
				String[] stringArray = rowString.split(" ");
				if(numColumns == 0) {
					numColumns = stringArray.length;
				}
				if(stringArray.length != numColumns) {
					Logger.info(new FileUtil(), "row and colum number: " + stringArray.length + ", " + numColumns);
					br.close();
					throw new NotRegularDataException();
				}
				for(String number : stringArray) {
					// The result is discarded; parsing only confirms that each token is a number.
					Double.parseDouble(number);
				}
				stringArray = null;
				numRows++;
				if(progressBar != null) {
					percentStep = (int)((75.0 / numColumns) * numRows);
					progressBar.setValue(percentStep);
				}
			}
			if(numRows != numColumns) {
				br.close();
				throw new NotRegularDataException();
			}
		}
		catch (FileNotFoundException e) {
			Logger.error(new FileUtil(), "FileNotFoundException");
			error = true;
		}
		catch (IOException e) {
			Logger.error(new FileUtil(), "IOException");
			error = true;
		}
		catch (NumberFormatException e) {
			Logger.error(new FileUtil(), "NumberFormatException");
			error = true;
		}
		
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {
			Logger.error(new FileUtil(), "IOException");
			error = true;
		}
		
		if(error) throw new NotRegularDataException();
		Logger.info(new FileUtil(), "testInMatrixFile END :: numRows=" + numRows);
		return numRows;
	}
	
	/**
	 * Reads a vector with one double per line up to the first blank line; its length is not
	 * compared with any matrix here. Parse and I/O failures become NotRegularDataException, and an
	 * empty file gives an empty array.
	 */
	public static double[] readDataFile(String folder, String fileName) throws NotRegularDataException {
		File file = new File(folder + File.separator + fileName);
		BufferedReader br = null;
		double[] data = null;
		boolean error = false;
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			br = new BufferedReader(new FileReader(file));
			String rowString = null;
			List<Double> rows = new ArrayList<Double>();
			while((rowString = br.readLine()) != null && !rowString.trim().equals("")) {
				Double value = Double.parseDouble(rowString);
				rows.add(value);
			}
			int numRows = rows.size();
			data = new double[numRows];
			for(int i=0; i<numRows; i++) {
				data[i] = rows.get(i);
			}
		}
		catch (FileNotFoundException e) {
			error = true;
			e.printStackTrace();
		}
		catch (IOException e) {
			error = true;
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			error = true;
			e.printStackTrace();
		}
		
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {
			error = true;
			e.printStackTrace();
		}
		
		if(error) throw new NotRegularDataException();
		
		return data;
	}

	/**
	 * Checks a data file the same way readDataFile parses it and returns its value count without
	 * comparing it to dimension. dimension only scales the progress bar from 75 to 100: with
	 * dimension 4, value r sets 75 + (int)(6.25 * r), so 81 and then 87.
	 */
	public static int testDataFile(String folder, String fileName, int dimension, JProgressBar progressBar) throws NotRegularDataException {
		Logger.info(new FileUtil(), "testDataFile START");
		File file = new File(folder + File.separator + fileName);
		BufferedReader br = null;
		boolean error = false;
		int percentStep;
		int numRows = 0;
		try {
			if(!isWithinFolder(fileName)) throw new FileNotFoundException(fileName);
			br = new BufferedReader(new FileReader(file));
			String rowString = null;
			while((rowString = br.readLine()) != null && !rowString.trim().equals("")) {
				Double.parseDouble(rowString);
				numRows++;
				if(progressBar != null) {
					percentStep = 75 + (int)((25.0 / dimension) * numRows);
					progressBar.setValue(percentStep);
				}
			}
		}
		catch (FileNotFoundException e) {
			error = true;
			e.printStackTrace();
		}
		catch (IOException e) {
			error = true;
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			error = true;
			e.printStackTrace();
		}
		
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {
			error = true;
			e.printStackTrace();
		}
		
		if(error) throw new NotRegularDataException();
		
		
		Logger.info(new FileUtil(), "testDataFile END :: numRows=" + numRows);
		return numRows;
	}

	/**
	 * Reads lines up to end of file or the first blank line. Open and read errors are ignored, so
	 * the caller gets whatever was read, possibly an empty list, and no exception for them.
	 */
	public static List<String> readStringList(File file) {
		List<String> list;
		BufferedReader br = null;
		list = new ArrayList<String>();
		try {
			br = new BufferedReader(new FileReader(file));
			String row = null;
			while((row = br.readLine()) != null && !row.trim().equals("")) {
				list.add(row);
			}
		}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
		
		try {
			if(br != null) br.close(); 
		}
		catch (IOException e) {}
		
		return list;
	}
	
	/**
	 * Splits the name on '/' and '\' and rejects any segment of two or more characters made only
	 * of dots and whitespace. So 'a/../b' and '...' fail, while '.', 'a.b' and a null name pass.
	 */
	private static boolean isWithinFolder(String fileName) {
		if(fileName == null) return true;
		for(String part : fileName.split("[\\\\/]")) {
			String name = part.trim();
			if(name.length() > 1 && name.replace(".", "").trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Scans each entry in folder and takes the text after the last '_' of its path as the job id,
	 * so job_17 gives 17. It collects the jobs whose log status is Ready, Scheduled or Running,
	 * and rewrites Scheduled and Running to Ready in their logs. A missing folder gives an empty
	 * list.
	 */
	public static List<String> initReadyJobListFromFiles(String folder) {
		List<String> jobIdList = new ArrayList<String>();
		File file = new File(folder);
		if(file.exists())
		{
			File[] dirs = file.listFiles();
			for(File dir : dirs)
			{
				String jobFolder = dir.toString();
				Logger.info(new FileUtil(), jobFolder);
				String jobId = jobFolder.substring(jobFolder.lastIndexOf('_') + 1);
				Logger.info(new FileUtil(), jobId);
				
				//citanje statusa za svaki job
				String status = FileUtil.readFieldFromLogFile(folder, jobId, "status");
				Logger.info(new FileUtil(), status);
				//dodavanje u listu samo onih poslova cije su status Ready, Running ili Scheduled
				if(status.equals("Ready") || status.equals("Scheduled") || status.equals("Running"))
				{
					jobIdList.add(jobId);
					//ako je status Ready, onda on vec ima u fajlu, a inace se u log fajlu upisuje Ready
					if(!status.equals("Ready")){
						FileUtil.saveFieldToLogFile(folder, jobId, "status", "Ready");
					}
				}
			}
			return jobIdList;
		}
		else
			return jobIdList;
	}
}
