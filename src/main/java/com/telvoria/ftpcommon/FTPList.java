/*
 * Fetches a remote directory listing and turns it into FileWebItem entries. start collects every
 * header and body byte from curl into contentBytes, runs the request synchronously, and on success
 * decodes the bytes and parses them line by line. Four regular expressions cover Unix-style and
 * DOS-style listing lines; dates are built in ftpDefaultTimeZone and then shifted by the
 * configured difference. Results go into contentList, which is handed to the optional IWebLoadList
 * callback and returned by getContentList.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.curl.Curl;
import com.telvoria.foundation.DateUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.librarys.DetectCharsetUtil;
import com.telvoria.net.ArrayListUtils;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.webcommon.FileWebItem;
import com.telvoria.webcommon.IWebListAction;
import com.telvoria.webcommon.IWebLoadList;
import com.telvoria.webcommon.WebActionState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ftp list
 */
public class FTPList extends FTPBase implements IWebListAction {

    /**
     * 内容数据
     */
    private ArrayList<FileWebItem> contentList = new ArrayList<FileWebItem>();

    /**
     * 回调接口
     */
    private IWebLoadList iWebLoadList = null;

    /**
     * This is the year applied to listing lines that show only month, day and time (the year
     * before when that date is still to come). It is set at each start().
     */
    protected int currentYear = 0;

    /**
     * Read from the connection settings in the constructor. When it is non-zero, every parsed date
     * is shifted by it through DateUtils.datediff.
     */
    protected int timeZoneDiff = 0;

    /**
     * 数据流
     */
    private List<Byte> contentBytes = new ArrayList<Byte>();

    /**
     * 初始化FTPListClient
     *
     * @param dic  字典内容
     * @param path 操作路径
     */
    public FTPList(Map<String, String> dic, String path) {
        // Without a callback, results are available only through getContentList after start
        // returns.
        this(dic, path, null);
    }

    public FTPList(Map<String, String> dic, String path, IWebLoadList iWebLoadList) {
        super(dic, path);

        this.iWebLoadList = iWebLoadList;

        timeZoneDiff = FTPUtil.getTimeZoneDiffInt(dic);
    }

    /**
     * offset points at the month group, and day, hour and minute follow it. The year comes from
     * currentYear because this listing form omits it; a date more than a day ahead of now is from
     * the year before (the form shows recent dates, e.g. "Nov 20 10:00" listed in January).
     */
    private Date parseDateHourMin(int offset, Matcher m) {

        int month = FTPUtil.monthToDate(m.group(offset));
        int day = Integer.valueOf(m.group(offset + 1));
        int hour = Integer.valueOf(m.group(offset + 2));
        int min = Integer.valueOf(m.group(offset + 3));

        Date date = FTPUtil.dateCreateByYear(currentYear, month, day, hour, min, ftpDefaultTimeZone);
        // The one-day margin keeps a timestamp slightly ahead of the device clock in the current
        // year instead of pushing it back a year.
        if (date.getTime() > System.currentTimeMillis() + 24 * 60 * 60 * 1000L) {
            date = FTPUtil.dateCreateByYear(currentYear - 1, month, day, hour, min, ftpDefaultTimeZone);
        }
        return date;
    }

    /**
     * offset points at the year group, with month two groups before it and day one before; this is
     * the order of the year branch in all three Unix-style patterns. The time is set to 00:00.
     */
    private Date parseDateYearMonthDay(int offset, Matcher m) {

        int year = Integer.valueOf(m.group(offset));
        int month = FTPUtil.monthToDate(m.group(offset - 2));
        int day = Integer.valueOf(m.group(offset - 1));

        return FTPUtil.dateCreateByYear(year, month, day, 0, 0, ftpDefaultTimeZone);
    }

    /**
     * parser the string from ftp list,one record one parser.
     *
     * @param contentBytes 列表原始数据
     */
    private void parserContent(List<Byte> contentBytes) {
        // The bytes include header callback data as well as the listing body; both are collected
        // in start.
        byte[] buffer = ArrayListUtils.toBytes(contentBytes);

        String s;
        // A fixed encoding is used when one is configured. If the JVM doesn't support it, or
        // automatic is chosen, the charset is detected and encodingName is overwritten, so each
        // later item records the detected name.
        if (!encodingName.equals(EncodingUtils.automaticValue)) {
            try {
                s = new String(buffer, encodingName);
            } catch (UnsupportedEncodingException e) {
                DetectCharsetUtil detectCharsetUtil = new DetectCharsetUtil();
                s = detectCharsetUtil.detectBytes(buffer);
                encodingName = detectCharsetUtil.getEncoding();
            }
        } else {
            DetectCharsetUtil detectCharsetUtil = new DetectCharsetUtil();
            s = detectCharsetUtil.detectBytes(buffer);
            encodingName = detectCharsetUtil.getEncoding();
        }

        // An interrupted thread stops parsing here. Items already added stay in contentList, and
        // start still reports success with them.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        // A null decode becomes an empty string, which splits into one empty line that matches no
        // pattern.
        if (s == null) {
            s = "";
        }

        // Only "\n" separates records, so a listing line and a server status line in the collected
        // data are parsed alike.
        String[] lines = s.split("\n"); //分隔到底
        // Unix ls -l style: type, permissions, link count, owner, optional group, size (group 6),
        // then either "Mon DD HH:MM" (groups 9-12) or "Mon DD YYYY" (groups 14-16), then the name
        // (group 17).
        String pattern1 = "^([\\-ld])([\\-rxsdw]+)\\s+(\\d+)\\s+(\\S+)(\\s+|\\s+\\S+\\s+)(\\d+)\\s+(((\\w{3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{2}))|((\\w{3})\\s+(\\d{1,2})\\s+(\\d{4})))\\s+(.+)$";
        Pattern p1 = Pattern.compile(pattern1);

        // DOS style: "MM-DD-YY HH:MMAM" (month 2, day 3, year 4, hour 5, minute 6, suffix 7), then
        // "<DIR>" or a size in group 8. Group 9 is set only when that column is numeric; the name
        // is group 11.
        String pattern2 = "^((\\d+)[\\-/](\\d+)[\\-/](\\d+)\\s+(\\d+):(\\d+)\\s?(\\w+))\\s+((\\d+)|([\\w<>]+))\\s+(.+)$";
        Pattern p2 = Pattern.compile(pattern2);

        // Type letter without a permission string, two fields, size in group 4; the time branch is
        // groups 7-10, the year branch 12-14, and the name is group 15.
        String pattern3 = "^([\\-ld])\\s+(\\S+)\\s+(\\S+)\\s+(\\d+)\\s+(((\\w{3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{2}))|((\\w{3})\\s+(\\d{1,2})\\s+(\\d{4})))\\s+(.+)$";
        Pattern p3 = Pattern.compile(pattern3);

        // Permissions, optional link count, two fields with the size in group 5; the time branch
        // is groups 8-11, the year branch 13-15, and the name is group 16.
        String pattern4 = "^([\\-ld])([\\-rxsdw]+)(\\s+|\\s+\\d+\\s+)(\\S+)\\s+(\\S+)\\s+(((\\w{3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{2}))|((\\w{3})\\s+(\\d{1,2})\\s+(\\d{4})))\\s+(.+)$";
        Pattern p4 = Pattern.compile(pattern4);

        // Patterns are tried in order and the first one that matches decides the item. A line that
        // matches none, such as an FTP status reply collected from the header callback, adds
        // nothing.
        for (String line : lines) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            FileWebItem wi = null;

            Matcher m1 = p1.matcher(line);
            if (m1.find()) {
                // The last group takes everything after the date, so names with spaces stay whole.
                // Empty, "." and ".." names are skipped.
                String name = m1.group(m1.groupCount());
                if (StringUtils.isNullOrEmpty(name) || name.equals(".") || name.equals("..")) {
                    continue;
                }

                wi = new FileWebItem();
                wi.setName(name);
                String type = m1.group(1);

                // Only "d" marks a directory; "l" and "-" entries are stored as files with a size.
                if (type != null && type.equalsIgnoreCase("d")) {
                    wi.setDirectory(true);

                } else {
                    wi.setFilesize(Long.valueOf(m1.group(6)));
                }

                // A null group 9 means the "Mon DD YYYY" branch matched instead of the time
                // branch.
                if (m1.group(9) == null) {
                    wi.setModifiedDate(parseDateYearMonthDay(16, m1));

                } else {
                    wi.setModifiedDate(parseDateHourMin(9, m1));
                }

            } else {
                Matcher m2 = p2.matcher(line);
                if (m2.find()) {
                    String name = m2.group(m2.groupCount());
                    if (StringUtils.isNullOrEmpty(name) || name.equals(".") || name.equals("..")) {
                        continue;
                    }

                    wi = new FileWebItem();
                    wi.setName(name);

                    String size = m2.group(8);
                    // "<DIR>" is matched without regard to case. A number in that column is the
                    // size; a line with any other word there is skipped.
                    if (size != null && size.equalsIgnoreCase("<dir>")) {
                        wi.setDirectory(true);
                    } else if (m2.group(9) != null) {
                        wi.setFilesize(Long.valueOf(size));
                    } else {
                        continue;
                    }

                    String year = m2.group(4);
                    // Only a two-digit year is widened, by prefixing "20", so a year yy becomes
                    // 20yy; a four-digit year is kept.
                    if (year.length() == 2) {
                        year = "20" + year;
                    }

                    int y = Integer.valueOf(year);
                    // Fields are read in month, day, year order.
                    int m = Integer.valueOf(m2.group(2));
                    int d = Integer.valueOf(m2.group(3));

                    int hour = Integer.valueOf(m2.group(5));
                    int min = Integer.valueOf(m2.group(6));

                    String ds = m2.group(7);
                    // 12-hour conversion: "02:30PM" becomes 14:30, "12:15AM" becomes 00:15, and
                    // "12:15PM" stays 12:15. Any other suffix leaves the hour as written.
                    if (ds.equalsIgnoreCase("pm") && hour < 12) {
                        hour += 12;
                    } else if (ds.equalsIgnoreCase("am") && hour == 12) {
                        hour = 0;
                    }

                    wi.setModifiedDate(FTPUtil.dateCreateByYear(y, m, d, hour, min, ftpDefaultTimeZone));

                } else {

                    Matcher m3 = p3.matcher(line);
                    if (m3.find()) {
                        String name = m3.group(m3.groupCount());
                        if (StringUtils.isNullOrEmpty(name) || name.equals(".") || name.equals("..")) {
                            continue;
                        }

                        wi = new FileWebItem();
                        wi.setName(name);
                        String type = m3.group(1);

                        if (type != null && type.equalsIgnoreCase("d")) {
                            wi.setDirectory(true);

                        } else {
                            wi.setFilesize(Long.valueOf(m3.group(4)));
                        }

                        // A null group 6 means the time branch did not match, so the year branch
                        // supplies the date.
                        if (m3.group(6) == null) {
                            wi.setModifiedDate(parseDateYearMonthDay(14, m3));

                        } else {
                            wi.setModifiedDate(parseDateHourMin(7, m3));
                        }

                    } else {
                        Matcher m4 = p4.matcher(line);
                        if (m4.find()) {
                            String name = m4.group(m4.groupCount());
                            if (StringUtils.isNullOrEmpty(name) || name.equals(".") || name.equals("..")) {
                                continue;
                            }

                            wi = new FileWebItem();
                            wi.setName(name);
                            String type = m4.group(1);

                            if (type != null && type.equalsIgnoreCase("d")) {
                                wi.setDirectory(true);

                            } else {
                                // Group 5 is the second field after the optional link count, and
                                // it is read as the size.
                                wi.setFilesize(Long.valueOf(m4.group(5)));
                            }

                            // Here group 8 is the time branch's month. When it is null, the year
                            // branch matched, and the year is in group 15.
                            if (m4.group(8) == null) {
                                wi.setModifiedDate(parseDateYearMonthDay(15, m4));

                            } else {
                                wi.setModifiedDate(parseDateHourMin(8, m4));
                            }

                        }
                    }
                }

            }

            if (wi != null) {
                wi.setFolderPath(relativePath);
                wi.setEncodingName(encodingName);

                // Items without a date are left unshifted.
                if (wi.getModifiedDate() != null && timeZoneDiff != 0) {
                    wi.setModifiedDate(DateUtils.datediff(wi.getModifiedDate(), timeZoneDiff));
                }
                // contentList is never cleared in this class, so a second start on the same
                // instance appends to the earlier results.
                contentList.add(wi);
            }

        }

    }

    /**
     * 开始获取列表
     */
    @Override
    public boolean start(Object obj) {
        boolean r = super.start(obj);

        if (r) {
            Calendar today = Calendar.getInstance(Locale.getDefault());
            // The year comes from the device's default calendar and is used for listing dates that
            // omit it.
            currentYear = today.get(Calendar.YEAR);

            // The curl_version() text is added to data ahead of the text captured by the
            // callbacks.
            data += curl_version();

            //获取列表
            curl_setopt(curl, CURLOPT_HEADERFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    if (buffer != null) {
                        data += new String(buffer);

                        // Header bytes go into the same buffer as the listing, so the parser sees
                        // them as well.
                        ArrayListUtils.appendData(contentBytes, buffer);
                        return buffer.length;
                    }

                    return -1;
                }
            });

            //获取列表
            curl_setopt(curl, CURLOPT_WRITEFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    // Returns -1 for a null buffer; otherwise it appends to data and contentBytes
                    // and returns the full length.
                    if (buffer != null) {
                        data += new String(buffer);

                        ArrayListUtils.appendData(contentBytes, buffer);
                        return buffer.length;
                    }

                    return -1;
                }
            });

            //debug数据回调
            curl_setopt(curl, CURLOPT_DEBUGFUNCTION, new Curl.Debug() {

                @Override
                public int callback(int debugCode, byte[] buffer) {
                    if (buffer != null) {
                        return 0;
                    }
                    Log.d("CURL-J-DEBUG", CURLINFO[debugCode] + ": write null");
                    return 0;
                }

            });

            initProgressFunction();

            if (curl_perform(curl)) { //同步模式
                //解析数据
                parserContent(contentBytes);
                // Cleared only on the success path, so bytes from a failed run remain in
                // contentBytes for the next start.
                contentBytes.clear();

                //数据解析完成
                if (iWebLoadList != null) {
                    // Receives the same list object that getContentList returns, not a copy.
                    iWebLoadList.onWebLoadListSuccess(
                            contentList//列表数据
                    );
                }

                stop(WebActionState.WebActionStateSuccess, "list " + fullRelativePath());
            } else {
                String error = curl_error();

                if (iWebLoadList != null) {
                    // The failure callback carries no data; the error text goes only to stop.
                    iWebLoadList.onWebLoadListFailure();
                }

                stop(WebActionState.WebActionStateFailure, "list "
                        + fullRelativePath() + " ; " + getErrorString(curl_errno(), error));
            }
        }

        // Returns the result of super.start, not the outcome of the listing.
        return r;
    }

    @Override
    public ArrayList<FileWebItem> getContentList() {
        return contentList;
    }

    @Override
    public void loadParameter() {

    }

    /**
     * Replaces the list reference; later parses append to temp.
     */
    public void setContentList(ArrayList<FileWebItem> temp) {
        this.contentList = temp;
    }

}
