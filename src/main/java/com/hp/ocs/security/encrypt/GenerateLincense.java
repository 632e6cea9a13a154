/*
 * Command-line tool that checks its arguments, then does one of three things: validates a
 * plain-text properties file and hands it to EncryptFileInfo for encryption, encrypts without
 * validating, or verifies an existing encrypted file. main calls isCorrectParameter first, which
 * records the chosen mode, directory and source file name in instance fields. processCommand then
 * reads those fields to build paths and decide which steps to run, so it must follow a successful
 * isCorrectParameter. isValidPropertyFile checks each license key separately, reports every
 * problem on standard error, and fails if any check failed.
 */
package com.hp.ocs.security.encrypt;

import com.hp.ocs.security.EncryptFileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

public class GenerateLincense {
    private final static String LICENSE_FILE = "OCSLicense.config";
    private final static String OMC_LICENSE_FILE = "OMCLicense.config";
    /**
     * Escaped because split takes a regex in which a bare | means alternation; "10|20" splits into
     * "10" and "20".
     */
    private final static String SPLIT_SIGN = "\\|";
    private final static String EXPIRE_DATE_PROPERTIES_NAME = "ExpireDate";
    private final static String AVAILUSERS_PROPERTIES_NAME = "AvailUsers";
    private final static String CHECKUSERINTERVAL_PROPERTIES_NAME = "CheckUserInterval";
    private final static String ALARMFLAG_PROPERTIES_NAME = "AlarmFlag";
    private final static String ALARMTHRESHOLD_PROPERTIES_NAME = "AlarmThreshold";
    private final static String REJECTFLAG_PROPERTIES_NAME = "RejectFlag";
    private final static String REJECTTHRESHOLD_PROPERTIES_NAME = "RejectThreshold";
    private final static String REJECTPCT_PROPERTIES_NAME = "RejectPct";
    private final static String ALARMBEFOREREJECTTHRESHOLD_PROPERTIES_NAME = "AlarmBeforeRejectThreshold";
    private final static String CHARGINGMANAGERADDRESS = "CharingManagerAddress";
    /**
     * Checks only the digit layout of YYYYMMDDhhmmss: month 01 to 12, day digits up to 31, hour up
     * to 24, minute and second 00 to 59; it does not check that the day exists in the given month.
     */
    private final static String DATE_PATTERN = "^([0-9]{4})((0([1-9]{1}))|(1[0-2]))(([0-2]([0-9]{1}))|(3[0|1]))(([0-1]([0-9]{1}))|(2[0-4]))([0-5]([0-9]{1}))([0-5]([0-9]{1}))";
    /**
     * Anchored dotted IPv4 form in which each of the four parts is from 0 to 255.
     */
    private static final String IP_ADDR_PATTERN = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
    
    /**
     * Set by -d; every input and output path is this directory followed by "/" and a file name.
     */
    private String defaultDir = "";
    /**
     * Set by -f; a name relative to defaultDir, not a full path.
     */
    private String txtFile = "";
    /**
     * Mode flags set by isCorrectParameter for -e, -v and -eomc; they stay set on this instance
     * and drive processCommand.
     */
    private boolean hasEncryto = false;
    private boolean hasVerify = false;
    private boolean hasEncrytoOMC = false;
    
    public GenerateLincense() {

    }

    /**
     * Scans the arguments, sets the mode and path fields, and returns whether the combination is
     * usable. Options are compared lower-cased, so -E works like -e, but the values after -d and
     * -f are taken as given. For -h it returns false at once without printing the error line, so
     * main shows only the usage text.
     */
    public boolean isCorrectParameter(String[] parsValue) {
        boolean returnVal = true;
        String paramValue = "";
        boolean hasSourceFile = false;
        boolean hasHomeDir = false;

        int arraySize = parsValue.length;
        for (int i=0; i< arraySize; i++) {
            paramValue = parsValue[i].toLowerCase();
    
            if(paramValue.equals("-h"))
                return false;
                
            if(paramValue.equals("-e"))
                hasEncryto = true;
            
            if(paramValue.equals("-eomc"))
                hasEncrytoOMC = true;

            if(paramValue.equals("-v"))
                hasVerify = true;

            if(paramValue.equals("-d")) {
                // The value must follow the option; if -d is the last argument, i runs past the
                // array and the arguments are rejected. Advancing i also keeps the value from
                // being tested as an option.
                if(++i >= arraySize) {
                    returnVal = false;
                    break;
                }

                hasHomeDir = true;
                defaultDir = parsValue[i]; 
            }
                    
            if(paramValue.equals("-f")) {
                if(++i >= arraySize) {
                    returnVal = false;
                    break;
                }

                hasSourceFile = true;
                txtFile = parsValue[i];
            }
        }

        // At least one mode is needed, and -v cannot be combined with -e; -v with -eomc is
        // allowed. Example: -e -d /opt -f lic.txt passes, while -e -d /opt fails below for lack of
        // -f.
        if((!hasEncryto && !hasVerify && !hasEncrytoOMC) || (hasVerify && hasEncryto))
            returnVal = false;

        if(hasEncryto && hasSourceFile == false)
            returnVal = false;

        if(hasEncrytoOMC && hasSourceFile == false)
            returnVal = false;
            
        // Verify needs only -d because it reads the fixed target file name from that directory.
        if((hasEncryto || hasVerify) && hasHomeDir == false)
            returnVal = false;

        if(hasEncrytoOMC && hasHomeDir == false)
            returnVal = false;
            
        if (returnVal == false)
            System.out.println("Wrong parameters.");
            
        return returnVal;
    }

    /**
     * Builds the source and target paths from the fields set by isCorrectParameter and runs the
     * selected steps in order: validate, encrypt, verify.
     */
    public void processCommand() {
        EncryptFileInfo ef = new EncryptFileInfo();
        String wf = "";
        String sf = "";

        // -eomc picks OMC_LICENSE_FILE even when -e is also given; otherwise the target is
        // LICENSE_FILE, both under defaultDir.
        if(hasEncrytoOMC)
            wf = defaultDir + "/" + OMC_LICENSE_FILE;
        else
            wf = defaultDir + "/" + LICENSE_FILE;
            
        sf = defaultDir + "/" + txtFile;
        
        try {
            // Only -e validates the source; -eomc encrypts it unchecked. A failed check returns
            // here before anything is written.
            if (hasEncryto && !isValidPropertyFile(sf))
                return;
            
            if(hasEncryto || hasEncrytoOMC)
                ef.encryptFile(sf, wf);

            // With -v and -eomc together, the file just written is verified right after
            // encryption.
            if(hasVerify)
                if(ef.isValidFile(wf))
                    System.out.println(wf + " is correct file.");
                else
                    System.out.println("Failed to valid file. Please generate a new license file.");
        }
        catch (Exception e) {
            // An exception from encrypting or verifying is only printed and the method returns;
            // the caller gets no status.
            e.printStackTrace();
        }
    }

    /**
     * Loads the file as java.util.Properties and checks each key in its own try block, so a bad or
     * missing value is counted and reported but the remaining keys are still checked; returns
     * false if the count is above zero.
     */
    private boolean isValidPropertyFile(String ascFile) {
        String threadhold = "", pct = "";
        String[] temp1, temp2;
        // rejectThr and rejectPct hold the item counts of the two reject lists so they can be
        // compared; rejectNowFirst holds the first RejectThreshold item and stays 0 if that item
        // cannot be parsed.
        int rejectPct = 0, rejectThr = 0, k = 0;
        int rejectNowFirst = 0;
        long tempNum1, tempNum2;
        int errCount = 0;
        boolean result = true;
        InputStream in = null;

        Properties pro = new Properties();

        Pattern p1 = Pattern.compile(DATE_PATTERN);
        Pattern p2 = Pattern.compile(IP_ADDR_PATTERN);
        try {
            in = new BufferedInputStream(new FileInputStream(ascFile));
            // If the file cannot be opened or loaded, control jumps to the outer catch and counts
            // one error; none of the key checks run then.
            pro.load(in);

            try {
                // A missing key becomes an empty string, which fails the pattern.
                if (!p1.matcher(
                        pro.getProperty(EXPIRE_DATE_PROPERTIES_NAME, "").trim()).matches()) {
                    System.err.println("Fatal error: [" + EXPIRE_DATE_PROPERTIES_NAME
                            + "] format is YYYYMMDDhhmmss.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + EXPIRE_DATE_PROPERTIES_NAME
                        + "] wrong date format in license file.");
                errCount++;
            }

            try {
                // Accepts 1 to 2000000000; a value that is not a number or lies beyond int range
                // throws and is counted in the catch.
                tempNum2 = Integer.valueOf(
                        pro.getProperty(AVAILUSERS_PROPERTIES_NAME, "")).longValue();
                // The available user limitation has the maximum value 2000000000.
                if (tempNum2 <= 0 || tempNum2 > 2000000000) {
                    System.err.println("Fatal error: [" + AVAILUSERS_PROPERTIES_NAME
                            + "] should be 0 ~ 2000000000.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + AVAILUSERS_PROPERTIES_NAME
                        + "] should be 0 ~ 2000000000." + e.getMessage());
                errCount++;
            }
            
            try {
                // No default is given, so a missing key makes trim throw and is counted in the
                // catch; a present value must be 1 to 500000.
                tempNum2 = Integer.valueOf(
                        pro.getProperty(CHECKUSERINTERVAL_PROPERTIES_NAME).trim()).longValue();
                if (tempNum2 <= 0 || tempNum2 > 500000) {
                    System.err.println("Fatal error: [" + CHECKUSERINTERVAL_PROPERTIES_NAME
                            + "] should be 1 ~ 500000.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + CHECKUSERINTERVAL_PROPERTIES_NAME
                        + "] should be 1 ~ 1440."+e.getMessage());
                errCount++;
            }

            try {
                threadhold = pro.getProperty(ALARMFLAG_PROPERTIES_NAME, "");
                // Only "0" or "1" after trimming is accepted.
                if (!threadhold.trim().equals("0") && !threadhold.trim().equals("1")) {
                    System.err.println("Fatal error: [" + ALARMFLAG_PROPERTIES_NAME
                            + "] should be 0 or 1.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + ALARMFLAG_PROPERTIES_NAME
                        + "] wrong number in license file."+e.getMessage());
                errCount++;
            }
            
            try {
                threadhold = pro.getProperty(ALARMTHRESHOLD_PROPERTIES_NAME, "");
                // Items split on | must each be 0 to 99 and strictly rising: "10|20|30" passes,
                // "10|10" is out of order, and an empty value splits to one empty item whose parse
                // throws. The loop stops at the first bad item, so each list adds at most one
                // error.
                temp1 = threadhold.trim().split(SPLIT_SIGN);
                for (int j = 0; j < temp1.length; j++) {
                    tempNum1 = Integer.valueOf(temp1[j]).intValue();
                    if (tempNum1 < 0 || tempNum1 >= 100) {
                        System.err.println("Fatal error: [" + ALARMTHRESHOLD_PROPERTIES_NAME
                                + "] should be 0 ~ 99.");
                        errCount++;
                        break;
                    } else if (j != 0) {
                        if (tempNum1 > Integer.valueOf(temp1[j-1]).intValue()) {
                            ;
                        } else {
                            System.err.println("Fatal error: [" + ALARMTHRESHOLD_PROPERTIES_NAME
                                    + "] is out of order.");
                            errCount++;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + ALARMTHRESHOLD_PROPERTIES_NAME
                        + "] wrong number in license file.");
                errCount++;
            }
            
            try {
                threadhold = pro.getProperty(REJECTFLAG_PROPERTIES_NAME, "");
                if (!threadhold.trim().equals("0") && !threadhold.trim().equals("1")) {
                    System.err.println("Fatal error: [" + REJECTFLAG_PROPERTIES_NAME
                            + "] should be 0 or 1.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + ALARMFLAG_PROPERTIES_NAME
                        + "] wrong number in license file."+e.getMessage());
                errCount++;
            }
            
            try {
                threadhold = pro.getProperty(REJECTTHRESHOLD_PROPERTIES_NAME, "");
                temp1 = threadhold.trim().split(SPLIT_SIGN);
                // Counted before parsing, so the count comparison below still uses item counts
                // even if an item failed to parse.
                rejectThr = temp1.length;

                for (int j = 0; j < temp1.length; j++) {
                    tempNum1 = Integer.valueOf(temp1[j]).intValue();
                    if (tempNum1 < 0 || tempNum1 >= 100) {
                        System.err.println("Fatal error: [" + REJECTTHRESHOLD_PROPERTIES_NAME
                                + "] should be 0 ~ 99.");
                        errCount++;
                        break;
                    } else if (j != 0) {
                        if (tempNum1 > Integer.valueOf(temp1[j-1]).intValue()) {
                            ;
                        } else {
                            System.err.println("Fatal error: [" + REJECTTHRESHOLD_PROPERTIES_NAME
                                    + "] is out of order.");
                            errCount++;
                            break;
                        }
                    } else {
                        // The first threshold is kept for the AlarmBeforeRejectThreshold check
                        // below.
                        rejectNowFirst = (int) tempNum1;
                    }
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + REJECTTHRESHOLD_PROPERTIES_NAME
                        + "] wrong number in license file.");
                errCount++;
            }

            try {
                pct = pro.getProperty(REJECTPCT_PROPERTIES_NAME, "");
                temp2 = pct.trim().split(SPLIT_SIGN);
                // RejectPct follows the same 0 to 99, strictly rising rule, and its item count
                // must equal that of RejectThreshold: "80|90" with "10|20" passes, "80|90" with
                // "10" fails.
                rejectPct = temp2.length;

                for (int j = 0; j < temp2.length; j++) {
                    tempNum2 = Integer.valueOf(temp2[j]).intValue();
                    if (tempNum2 < 0 || tempNum2 >= 100) {
                        System.err.println("Fatal error: [" + REJECTPCT_PROPERTIES_NAME
                                + "] should be 0 ~ 99.");
                        errCount++;
                        break;
                    } else if (j != 0) {
                        if (tempNum2 > Integer.valueOf(temp2[j-1]).intValue()) {
                            ;
                        } else {
                            System.err.println("Fatal error: [" + REJECTPCT_PROPERTIES_NAME
                                    + "] is out of order.");
                            errCount++;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + REJECTPCT_PROPERTIES_NAME
                        + "] wrong number in license file.");
                errCount++;
            }

            // Runs outside a try because both counts are already set; two empty properties each
            // count as one item and match here.
            if (rejectPct != rejectThr) {
                System.err
                        .println("Fatal error: the total number of all items did not match in ["
                                + REJECTTHRESHOLD_PROPERTIES_NAME + "] and ["
                                + REJECTPCT_PROPERTIES_NAME + "].");
                errCount++;
            }

            try {
                threadhold = pro.getProperty(ALARMBEFOREREJECTTHRESHOLD_PROPERTIES_NAME, "");
                k = Integer.valueOf(threadhold.trim()).intValue();
                // k must be 0 to 99 and no larger than the first RejectThreshold item: with
                // thresholds "80|90", 70 and 80 pass while 85 fails.
                if (k < 0 || k >= 100) {
                    System.err.println("Fatal error: [" + ALARMBEFOREREJECTTHRESHOLD_PROPERTIES_NAME
                            + "] should be 0 ~ 99 in license file.");
                    errCount++;
                }

                if (rejectNowFirst < k) {
                    System.err
                            .println("Fatal error: ["
                                    + ALARMBEFOREREJECTTHRESHOLD_PROPERTIES_NAME
                                    + "] should be less then the first item of ["
                                    + REJECTTHRESHOLD_PROPERTIES_NAME + "].");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + ALARMBEFOREREJECTTHRESHOLD_PROPERTIES_NAME
                        + "] wrong number in license file." + e.getMessage());
                errCount++;
            }

            try {
                // A missing address becomes an empty string and fails the pattern.
                if (!p2.matcher(pro.getProperty(CHARGINGMANAGERADDRESS, "").trim())
                        .matches()) {
                    System.err.println("Fatal error: [" + CHARGINGMANAGERADDRESS
                            + "] is incorrent ip address.");
                    errCount++;
                }
            } catch (Exception e) {
                System.err.println("Fatal error: [" + CHARGINGMANAGERADDRESS
                        + "] wrong address in license file." + e.getMessage());
                errCount++;
            }

            in.close();
        } catch (Exception e) {
            System.err.println("Fatal error: Cannot read the license file." + "["
                    + ascFile + "]");
            errCount++;
        }

        // One summary line goes to standard output; the details were written to standard error
        // above.
        if (errCount > 0) {
            result = false;
            System.out.println("Validate the license file...failed.");
        } else {
            System.out.println("Validate the license file...success.");
        }

        return result;
    }
    
    /**
     * Prints the working directory's absolute path, then either prints the usage text on -h or bad
     * arguments, or runs the command.
     */
    public static void main(String[] args) {
        GenerateLincense gl = new GenerateLincense();
        
        File d = new File(".");
        System.out.println(d.getAbsolutePath());
        if (!gl.isCorrectParameter(args)) {
            System.out.println("Usage: $JAVA_HOME/bin/java com.hp.ocs.crypto.GenerateLincense [-h|-e|-v|-ef] [-d directory] {-f source_file}");
            System.out.printf("%5s        %-50s\n", "-h", "Find the helpful information.");
            System.out.printf("%5s        %-50s\n", "-e", "Encrypt the license file.");
            System.out.printf("%5s        %-50s\n", "-eomc", "Encrypt the license file force and don't check license content.");
            System.out.printf("%5s        %-50s\n", "-v", "Verify the license file.");
            System.out.printf("%5s        %-50s\n", "-d", "Set the default directory.");
            System.out.printf("%5s        %-50s\n", "-f", "The license file (ascii) which need to be encrypted.");
            return;
        }

        gl.processCommand();
    }

}
