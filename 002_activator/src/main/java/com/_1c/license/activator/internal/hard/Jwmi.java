/*
 * Runs a WMI query on Windows through a generated VBScript. getWmiInfo writes a script that
 * collects the requested properties of each result object and saves them to a temporary file. It
 * runs the script with cscript.exe through the TaskExecutor, reads that file back line by line,
 * and deletes both files. Every file and property access goes through
 * AccessController.doPrivileged via the nested action classes. The returned list holds one line
 * per field per object, with fields in the given order within each object.
 */
package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.ComputerInfoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Get computer information via wmi.
 */
/*package*/ class Jwmi {

    /**
     * VBScript lines are joined with CRLF.
     */
    private static final String CRLF         = "\r\n";

    /**
     * Temp file name prefixes; a random number is appended to each.
     */
    private static final String FILE_INFO        = "1c_info_";
    private static final String FILE_JWMI        = "jwmi_";

    /**
     * Only launches cscript.exe; results come back through the output file rather than the
     * executor.
     */
    private final TaskExecutor executor;

    /**
     * Constructor.
     */
    public Jwmi(TaskExecutor executor) {
        this.executor = executor;
    }

    /**
     * Gets information from wmi systrem.
     *
     * @param wmiQueryStr Query to wmi
     * @param wmiCommaSeparatedFieldName Comma separated field names
     * @return List of responses for each field
     * @throws ComputerInfoException if an error occured 
     */
    public List<String> getWmiInfo(String wmiQueryStr, String wmiCommaSeparatedFieldName) throws ComputerInfoException {
        // Both temp files go in java.io.tmpdir, with surrounding spaces trimmed.
        String tmpDirName = AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")).trim();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so names never carry a minus sign and
        // separate calls are unlikely to share a file.
        Random random = new SecureRandom();
        String infoName = tmpDirName + File.separator +
                FILE_INFO + random.nextInt(Integer.MAX_VALUE);
        String vbScript = getVb(wmiQueryStr, wmiCommaSeparatedFieldName, infoName);
        String tmpFileName = tmpDirName + File.separator + FILE_JWMI +
                random.nextInt(Integer.MAX_VALUE) + "_.vbs";
        // Order matters: the script must exist before cscript runs, and its output file must be
        // read before both files are deleted.
        AccessController.doPrivileged(new WriteVbFile(tmpFileName, vbScript));
        executor.execute(new String[] {"cscript.exe",  tmpFileName});
        // infoName is the FILE_NAME baked into the script, so this reads exactly what the script
        // wrote; if the query matched nothing, the file is empty and so is the list.
        List<String> output = AccessController.doPrivileged(new ReadVbOutput(infoName));
        AccessController.doPrivileged(new DeleteFiles(tmpFileName, infoName));
        return output;
    }

    /**
     * Query text and output path are placed inside VBScript double-quoted literals as given. Each
     * field becomes obj.<field> & VBCrLf, so for fields Name,MACAddress and two matched objects
     * strData holds four lines: name, MAC, name, MAC. CreateTextFile with True overwrites an
     * existing file.
     */
    private static String getVb(String wmiQueryStr, String wmiCommaSeparatedFieldName, String infoName) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("Dim oWMI : Set oWMI = GetObject(\"winmgmts:\")%s", CRLF));
        sb.append(String.format("FILE_NAME = \"%s\"%s", infoName, CRLF));
        sb.append(String.format("Dim classComponent : Set classComponent = oWMI.ExecQuery(\"%s\")%s", wmiQueryStr, CRLF));
        sb.append(String.format("Dim obj, strData%s", CRLF));
        sb.append(String.format("For Each obj in classComponent%s", CRLF));
        // Field names are not trimmed, so spaces after commas end up in the property reference.
        String[]wmiFieldNameArray = wmiCommaSeparatedFieldName.split(",");
        for (int i = 0; i < wmiFieldNameArray.length; ++i) {
            sb.append(String.format("  strData = strData & obj.%s & VBCrLf%s", wmiFieldNameArray[i], CRLF));
        }
        sb.append(String.format("Next%s", CRLF));
        sb.append(String.format("Set objFS = CreateObject(\"Scripting.FileSystemObject\")%s", CRLF));
        sb.append(String.format("Set objOutFile = objFS.CreateTextFile(FILE_NAME, True)%s", CRLF));
        sb.append(String.format("objOutFile.Write(strData)%s", CRLF));
        sb.append(String.format("objOutFile.Close()%s", CRLF));
        return sb.toString();
    }

    private static final class GetPropertyAction implements PrivilegedAction<String> {
        private final String name;

        public GetPropertyAction(String name) {
            this.name = name;
        }

        @Override
        public String run() {
            return System.getProperty(name);
        }
    }

    /**
     * Reads with the platform default charset. PrivilegedAction.run declares no checked
     * exceptions, so the ComputerInfoException wrapping an IOException here and in WriteVbFile is
     * unchecked and propagates out of getWmiInfo.
     */
    private static final class ReadVbOutput implements PrivilegedAction<List<String>> {
        private String name;

        public ReadVbOutput(String name) {
            this.name = name;
        }

        @Override
        public List<String> run() {
            List<String> output = new LinkedList<String>();
            try (FileInputStream fis = new FileInputStream(new File(name));
                    InputStreamReader isr = new InputStreamReader(fis, Charset.defaultCharset());
                    BufferedReader input = new BufferedReader(isr)) {
                String line;
                while ((line = input.readLine()) != null) {
                    output.add(line);
                }
            } catch (IOException e) {
                throw new ComputerInfoException(IMessagesList.Messages.information_exception(), e);
            }
            return output;
        }
    }

    private static final class WriteVbFile implements PrivilegedAction<Void> {
        private final String tmpFileName;
        private final String vbScript;

        public WriteVbFile(String tmpFileName, String vbScript) {
            this.tmpFileName = tmpFileName;
            this.vbScript = vbScript;
        }

        @Override
        public Void run() {
            try (final FileWriter output = new FileWriter(tmpFileName)) {
                output.write(vbScript);
                output.flush();
            } catch (IOException e) {
                throw new ComputerInfoException(IMessagesList.Messages.information_exception(), e);
            }
            return null;
        }
    }

    /**
     * File.delete reports failure only by returning false, which is ignored here.
     */
    private static final class DeleteFiles implements PrivilegedAction<Void> {
        private final String tmpFileName;
        private final String infoName;

        public DeleteFiles(String tmpFileName, String infoName) {
            this.tmpFileName = tmpFileName;
            this.infoName = infoName;
        }

        @Override
        public Void run() {
            new File(tmpFileName).delete();
            new File(infoName).delete();
            return null;
        }
    }
}
