package com.galberio.snmp;

import com.dalsemi.slush.Slush;
import com.dalsemi.tininet.TININet;
import com.galberio.Expertsh;
import com.galberio.Modbus;
import com.galberio.ModbusPDU;
import com.galberio.NetMan;
import com.galberio.RielloServer;
import com.galberio.data.VirtualUps;
import com.galberio.nsio.DefaultCommStatus;
import com.galberio.nsio.GPSER3;
import com.galberio.nsio.IRSER;
import com.galberio.setup.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SNMPv3 implements Runnable, RielloServer {
    static final Logger logger = LoggerFactory.getLogger(SNMPv3.class);
    public static final int TEST_BATTERY = '4';
    public static int SYS_OBJECT_ID;
    public static byte[] SYS_OBJECT_ID_BYTES;
    int inputlinebads;
    
    public void writeLong(long val) throws IOException {
        fout.writeByte((int)val & 0xff);
        fout.writeByte((int)(val >>> 8) & 0xff);
        fout.writeByte((int)(val >>> 16) & 0xff);
        fout.writeByte((int)(val >>> 24) & 0xff);
        fout.writeByte((int)(val >>> 32) & 0xff);
        fout.writeByte((int)(val >>> 40) & 0xff);
        fout.writeByte((int)(val >>> 48) & 0xff);
        fout.writeByte((int)(val >>> 56) & 0xff);
    }
    
    public void writeInt(int val) throws IOException {
        fout.writeByte(val & 0xff);
        fout.writeByte((val >>> 8) & 0xff);
        fout.writeByte((val >>> 16) & 0xff);
        fout.writeByte((val >>> 24) & 0xff);
    }
    
    public void uptime(long time) throws IOException {
        writeLong(time / 10l);
    }
    
    public void sysName(byte[] bytes) {
        try {
            fout.seek(1114);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void sysContact(byte[] bytes) {
        try {
            fout.seek(1146);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void sysLocation(byte[] bytes) {
        try {
            fout.seek(1178);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public String adjustLenght(String s) {
        if (s.length() == 0)
            return "00";
        if (s.length() == 1)
            return "0" + s;
        if (s.length() > 2)
            return s.substring(s.length() - 2);
        return s;
    }
    
    public void physAddress(byte[] addr) {
        try {
            byte s[] = {0, 2, 99, addr[0], addr[1], addr[2]};

            fout.seek(1108);
            fout.write(s);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentManufacturer(byte[] bytes) {
        try {
            fout.seek(1210);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentModel(byte[] bytes) {
        try {
            fout.seek(1242);
            int end;
            for (end = bytes.length; end > 1; end--) {
                if (bytes[end - 1] != 32)
                    break;
            }
            fout.write(bytes, 0, end);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentUPSSoftwareVersion(byte[] bytes) {
        try {
            fout.seek(1274);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentAgentSoftwareVersion(byte[] bytes) {
        try {
            fout.seek(1306);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentName(byte[] bytes) {
        try {
            fout.seek(1338);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsIdentAttachedDevices(byte[] bytes) {
        try {
            fout.seek(1370);
            fout.write(bytes);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void outputNames() {
        try {
            fout.seek(1402);
            fout.write(Expertsh.get("irms_name0").getBytes());
            fout.seek(1434);
            fout.write(Expertsh.get("irms_name1").getBytes());
            fout.seek(1466);
            fout.write(Expertsh.get("irms_name2").getBytes());
            fout.seek(1498);
            fout.write(Expertsh.get("irms_name3").getBytes());
            fout.seek(1530);
            fout.write(Expertsh.get("irms_name4").getBytes());
            fout.seek(1562);
            fout.write(Expertsh.get("irms_name5").getBytes());
            fout.seek(1594);
            fout.write(Expertsh.get("irms_name6").getBytes());
            fout.seek(1626);
            fout.write(Expertsh.get("irms_name7").getBytes());
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void sysDescr(String text) {
        try {
            fout.seek(1658);
            fout.write(text.getBytes());
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void sysObjectId() {
        SYS_OBJECT_ID_BYTES[17] = (byte)(48 + (SYS_OBJECT_ID / 100) % 10);
        SYS_OBJECT_ID_BYTES[18] = (byte)(48 + (SYS_OBJECT_ID / 10) % 10);
        SYS_OBJECT_ID_BYTES[19] = (byte)(48 + (SYS_OBJECT_ID) % 10);
        
        try {
            fout.seek(1690);
            fout.write(SYS_OBJECT_ID_BYTES);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void upsBatteryStatus(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsSecondsOnBattery(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsEstimatedMinutesRemaining(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsEstimatedChargeRemaining(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsBatteryVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsBatteryCurrent(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsBatteryTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsInputLineBads(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsInputNumLines(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsInputFrequency(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsInputVoltage(int line, int value) throws IOException {
        writeInt(line); //line
        writeInt(value);
    }
    
    public void upsInputCurrent(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsOutputSource(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsOutputFrequency(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsOutputNumLines(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsOutputVoltage(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsOutputCurrent(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsOutputPower(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsOutputPercentLoad(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsBypassFrequency(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsBypassNumLines(int value) throws IOException {
        writeInt(value);
    }
    
    public void upsBypassVoltage(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsBypassCurrent(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsBypassPower(int line, int value) throws IOException {
        writeInt(line);
        writeInt(value);
    }
    
    public void upsAlarmPresent(int rfc, int riello) throws IOException {
        writeInt((riello << 8) + rfc);
    }
    
    public void updateAlarm(int index, int proprietario /* 0/1 = riello */, int oid, long time) {
        byte[] buf = new byte[35];
        buf[0] = 0;
        buf[1] = (byte)(index & 0xff);
        buf[2] = (byte)proprietario;
        buf[5] = (byte)(oid & 0xff);
        buf[6] = (byte)((oid >>> 8) & 0xff);
        buf[7] = (byte)((oid >>> 16) & 0xff);
        buf[8] = (byte)((oid >>> 24) & 0xff);
        buf[9] = (byte)(time & 0xff);
        buf[10] = (byte)((time >>> 8) & 0xff);
        buf[11] = (byte)((time >>> 16) & 0xff);
        buf[12] = (byte)((time >>> 24) & 0xff);
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public void testCompleted() {
        byte[] buf = new byte[35];
        buf[0] = 4;
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public static void sendAlarmOnBattery(int upsEstimatedMinutesRemaining , int upsSecondsOnBattery) {
        byte[] buf = new byte[35];
        buf[0] = 3;
        buf[1] = (byte)(upsEstimatedMinutesRemaining & 0xff);
        buf[2] = (byte)((upsEstimatedMinutesRemaining >>> 8) & 0xff);
        buf[3] = (byte)((upsEstimatedMinutesRemaining >>> 16) & 0xff);
        buf[4] = (byte)((upsEstimatedMinutesRemaining >>> 24) & 0xff);
        buf[5] = (byte)(upsSecondsOnBattery & 0xff);
        buf[6] = (byte)((upsSecondsOnBattery >>> 8) & 0xff);
        buf[7] = (byte)((upsSecondsOnBattery >>> 16) & 0xff);
        buf[8] = (byte)((upsSecondsOnBattery >>> 24) & 0xff);
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
        
    }
    
    public static void sendAlarmAdded(int id, int idriello, int numAlarm) {
        byte[] buf = new byte[35];
        buf[0] = 1;
        buf[5] = (byte)(id & 0xff);
        buf[7] = (byte)(idriello & 0xff);
        buf[9] = (byte)numAlarm;
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public static void sendAlarmRemoved(int id, int idriello, int numAlarm) {
        byte[] buf = new byte[35];
        buf[0] = 2;
        buf[5] = (byte)(id & 0xff);
        buf[7] = (byte)(idriello & 0xff);
        buf[9] = (byte)numAlarm;
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    public static void sendAlarmRiello(int alarmtype, int generic, int specific, int timestamp) {
        byte[] buf = new byte[35];
        buf[0] = 5;
        buf[1] = (byte)(timestamp & 0xff);
        buf[2] = (byte)((timestamp >>> 8) & 0xff);
        buf[3] = (byte)((timestamp >>> 16) & 0xff);
        buf[4] = (byte)((timestamp >>> 24) & 0xff);
        buf[5] = (byte)(alarmtype & 0xff);
        buf[6] = (byte)((alarmtype >>> 8) & 0xff);
        buf[7] = (byte)(specific & 0xff);
        DatagramPacket pack = new DatagramPacket(buf, 35);
        try {
            pack.setAddress(InetAddress.getLocalHost());
            pack.setPort(30000);
            if (socket == null)
                socket = new DatagramSocket();
            socket.send(pack);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    byte numAlarms = 0;
    byte numRielloAlarms = 0;
    int val;
    
    final String lock = "";
    long puntatore = 0;
    long serviceMainteinance = -1;
    RandomAccessFile fout;

    public SNMPv3() {
        for (int i = 0; i < alarms.length; i++)
            alarms[i] = new Alarm((byte)-1);
        for (int i = 0; i < alarmRiello.length; i++)
            alarmRiello[i] = new Alarm((byte)-1);
        alarmAddersRFC = new ArrayList<>();
        alarmRemoverRFC = new ArrayList<>();
        alarmAddersRiello = new ArrayList<>();
        alarmRemoverRiello = new ArrayList<>();
        trapSenderlist = new ArrayList<>();
        shutdownafterdelay = -1;
        try {
            String s = Expertsh.get("ups_mainteinance");
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(5, 7));
            int day = Integer.parseInt(s.substring(8, 10));
            serviceMainteinance = (new Date(year - 1900, month - 1, day)).getTime();
        } catch (Exception e) {}
        java.util.logging.Logger.getLogger(SNMPv3.class.getName()).info("service mainteinance time: " + serviceMainteinance);
        
        NetMan.snmp = this;
        
        Thread t = new Thread(this);
        t.start();
        utl = new UDPThreadListener();
        utl.start();
        batteryTrap = new BatteryTrap();
        batteryTrap.start();
        sensorTrap = new SensorTrap();
        sensorTrap.start();
        mduTrap = new MDUTrap();
        mduTrap.start();
        stsTrap = new STSTrap();
        stsTrap.start();
    }
    
    @Override
    public void run() {
        try {
            SYS_OBJECT_ID_BYTES = ("1.3.6.1.4.1.5491.000\u0000").getBytes();            
            
            fout = new RandomAccessFile(new File("/var/log/snmpdata"), "rw");
            
            upsIdentAttachedDevices("".getBytes());
            physAddress(TININet.getEthernetAddress());
            upsIdentManufacturer("RPS SpA".getBytes());
            upsIdentAgentSoftwareVersion(Slush.SLUSH_VERSION.getBytes());
            sysName(Configuration.dataMisc[3]);
            sysContact(Configuration.dataMisc[2]);
            sysLocation(Configuration.dataMisc[4]);
            upsIdentName(Configuration.dataUPSConf[1]);
            outputNames();
            sysDescr("Netman 204");
            long uptime = System.currentTimeMillis();
            while(true) {
                sysObjectId();
                fout.seek(0);
                logger.trace("SNMPv3 update!");
                uptime(System.currentTimeMillis() - uptime);
                if (NetMan.u.BATTERYESTTIME == 0)
                    upsBatteryStatus(1);
                else if (3 > NetMan.u.BATTERYESTTIME)
                    upsBatteryStatus(3);
                else if (NetMan.u.BATTERYLOW)
                    upsBatteryStatus(4);
                else upsBatteryStatus(2);
                if (!NetMan.u.BATTERYWORK)
                    upsSecondsOnBattery(0);
                else {
                    val = (int)(System.currentTimeMillis() - DefaultCommStatus.timestampBattery) / 1000;
                    upsSecondsOnBattery(val);
                }
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    upsEstimatedMinutesRemaining(0);
                else
                    upsEstimatedMinutesRemaining(NetMan.u.BATTERYESTTIME);
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    upsEstimatedChargeRemaining(0);
                else
                upsEstimatedChargeRemaining(NetMan.u.BATTERYESTCHARG);
                upsBatteryVoltage(NetMan.u.BATTERYVOLTAGE);
                if (NetMan.u.BATTERYCURRENT == -1)
                    upsBatteryCurrent(-1);
                else
                    upsBatteryCurrent(NetMan.u.BATTERYCURRENT * 10);
                upsBatteryTemperature(NetMan.u.SYSTEMTEMP);
                upsInputLineBads(inputlinebads);
                if (NetMan.isGPSER3())
                    upsInputNumLines(NetMan.u.BOOSTCONF - '0');
                else {
                    if (NetMan.u.IOCONFIGURATION == '1' || NetMan.u.IOCONFIGURATION == '2')
                        upsInputNumLines(1);
                    else
                        upsInputNumLines(3);
                }
                upsInputFrequency(0, NetMan.u.INPUTFREQUENCY);
                if (NetMan.u.IOCONFIGURATION == '1' || NetMan.u.IOCONFIGURATION == '2') {
                    upsInputFrequency(1, 0);
                    upsInputFrequency(2, 0);
                }
                else {
                    upsInputFrequency(1, NetMan.u.INPUTFREQUENCY);
                    upsInputFrequency(2, NetMan.u.INPUTFREQUENCY);
                }
                upsInputVoltage(0, NetMan.u.INPUTVOLTAGE);
                upsInputVoltage(1, NetMan.u.INPUTVOLTAGE2);
                upsInputVoltage(2, NetMan.u.INPUTVOLTAGE3);
                upsInputCurrent(0, NetMan.u.INPUTCURRENT);
                upsInputCurrent(1, NetMan.u.INPUTCURRENT2);
                upsInputCurrent(2, NetMan.u.INPUTCURRENT3);
                byte stat = 3;
                if (!NetMan.u.OUTPUTPOWERED) stat = 2;
                if (NetMan.u.ONBYPASS) stat = 4;
                if (NetMan.u.BATTERYWORK) stat = 5;
                if (NetMan.u.BOOSTACT) stat = 6;
                if (NetMan.u.BUCKACT) stat = 7;
                upsOutputSource(stat);
                upsOutputFrequency(NetMan.u.OUTPUTFREQUENCY);
                if (NetMan.isGPSER3())
                    upsOutputNumLines(NetMan.u.BUCKCONF - '0');
                else {
                    if (NetMan.u.IOCONFIGURATION == '1' || NetMan.u.IOCONFIGURATION == '3')
                        upsOutputNumLines(1);
                    else
                        upsOutputNumLines(3);
                }
                upsOutputVoltage(0, NetMan.u.OUTPUTVOLTAGE);
                upsOutputVoltage(1, NetMan.u.OUTPUTVOLTAGE2);
                upsOutputVoltage(2, NetMan.u.OUTPUTVOLTAGE3);
                if (NetMan.isGPSER3())
                    if (NetMan.u.UPSTYPE == '6')
                        upsOutputCurrent(0, NetMan.u.BYPASSFREQUENCY * 10);
                    else
                        upsOutputCurrent(0, NetMan.u.BYPASSFREQUENCY);
                else
                    upsOutputCurrent(0, NetMan.u.OUTPUTCURRENT);
                upsOutputCurrent(1, NetMan.u.OUTPUTCURRENT2);
                upsOutputCurrent(2, NetMan.u.OUTPUTCURRENT3);
                upsOutputPower(0, NetMan.u.OUTPUTPOWER);
                upsOutputPower(1, NetMan.u.OUTPUTPOWER2);
                upsOutputPower(2, NetMan.u.OUTPUTPOWER3);
                upsOutputPercentLoad(0, NetMan.u.OUTPUTLOAD);
                upsOutputPercentLoad(1, NetMan.u.OUTPUTLOAD2);
                upsOutputPercentLoad(2, NetMan.u.OUTPUTLOAD3);
                int c = NetMan.u.BYPASSFREQUENCY;
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    c = 0;
                if (NetMan.isGPSER3())
                    c = NetMan.u.OUTPUTFREQUENCY;
                upsBypassFrequency(c);
                if (NetMan.u.IOCONFIGURATION == '1' || NetMan.u.IOCONFIGURATION == '2')
                    upsBypassNumLines(1);
                else
                    upsBypassNumLines(3);

                val = NetMan.u.BYPASSVOLTAGE;
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    val = 0;
                if (NetMan.isGPSER3())
                    val = NetMan.u.OUTPUTVOLTAGE;
                upsBypassVoltage(0, val);
                val = NetMan.u.BYPASSVOLTAGE2;
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    val = 0;
                upsBypassVoltage(1, val);
                val = NetMan.u.BYPASSVOLTAGE3;
                if (NetMan.u.UPSSWVERSION.length > 4 && NetMan.u.UPSSWVERSION[4] == '0' && NetMan.u.UPSSWVERSION[5] == '8' ||
                    NetMan.u.UPSSWVERSION[4] == '1' && NetMan.u.UPSSWVERSION[5] == '6')
                    val = 0;
                upsBypassVoltage(2, val);
                if (NetMan.u.ONBYPASS)
                    val = NetMan.u.OUTPUTCURRENT;
                else
                    val = 0;
                upsBypassCurrent(0, val);
                if (NetMan.u.ONBYPASS)
                    val = NetMan.u.OUTPUTCURRENT2;
                else
                    val = 0;
                upsBypassCurrent(1, val);
                if (NetMan.u.ONBYPASS)
                    val = NetMan.u.OUTPUTCURRENT3;
                else
                    val = 0;
                upsBypassCurrent(2, val);
                upsBypassPower(0, 0);
                upsBypassPower(1, 0);
                upsBypassPower(2, 0);
                // the driver's thread adds to these lists through the synchronized add and remove methods
                synchronized (this) {
                    for (AlarmAdderRFC a : alarmAddersRFC)
                        a.run();
                    alarmAddersRFC.clear();
                    for (AlarmRemoverRFC a : alarmRemoverRFC)
                        a.run();
                    alarmRemoverRFC.clear();
                    for (AlarmAdderRiello a : alarmAddersRiello)
                        a.run();
                    alarmAddersRiello.clear();
                    for (AlarmRemoverRiello a : alarmRemoverRiello)
                        a.run();
                    alarmRemoverRiello.clear();
                }
                upsAlarmPresent(numAlarms, numRielloAlarms);
                multiswitchIdentNunits(1);
                multiswitchConfigNlines(8);
                multiswitchThresholdI(NetMan.u.THRESHOLDI);
                multiswitchThresholdHole(NetMan.u.THRESHOLDHOLE);
                multiswitchStatusMonitoredMachine(1);
                multiswitchStatusMonitoredIsPresent(1);
                multiswitchStatusMonitoredIsOk(1);
                lineAStatus(NetMan.u.BLACKA ? 1 : 0);
                lineBStatus(NetMan.u.BLACKB ? 1 : 0);
                lineAFrequency(NetMan.u.INPUTFREQUENCY);
                lineBFrequency(NetMan.u.INPUTFREQUENCY2);
                lineAVoltage(NetMan.u.OUTPUTVOLTAGE);
                lineBVoltage(NetMan.u.OUTPUTVOLTAGE2);
                linePhaseDifference(NetMan.u.PHASEDIFF);
                lineAHole(NetMan.u.HOLEA);
                lineBHole(NetMan.u.HOLEB);
                
                // work on irms or mdu
                if (NetMan.isGPSER3() && NetMan.u.UPSTYPE < '7') {
                    //mdu
                    for (int j = 0; j < 3; j++) {
                        for (int i = 3; i > -1; i--) {
                            mduOutputStatus((NetMan.u.STATUSCODE[i + j * 4] & 1));
                            mduOutputStatus((NetMan.u.STATUSCODE[i + j * 4] & 2) >>> 1);
                            mduOutputStatus((NetMan.u.STATUSCODE[i + j * 4] & 4) >>> 2);
                            mduOutputStatus((NetMan.u.STATUSCODE[i + j * 4] & 8) >>> 3);
                        }
                    }
                } else {
                    for (int i = 0; i < 8; i++)
                        irmsOutputCurrent(i, NetMan.u.IOUT[i]);
                    for (int i = 0; i < 8; i++)
                        irmsOutputLoad(i, NetMan.u.OUTPUTLOADS[i]);
                    for (int i = 0; i < 8; i++)
                        irmsOutputDisabled(i, NetMan.u.OUTNOTACTIVE[i] ? 1 : 0);
                    for (int i = 0; i < 8; i++)
                        irmsOutputSource(i, NetMan.u.ONB[i] ? 1 : 0);
                    for (int i = 0; i < 8; i++)
                        irmsOutputOverload(i, NetMan.u.OVERLOADI[i] ? 1 : 0);
                    for (int i = 0; i < 8; i++)
                        irmsOutputReboot(i, 0);
                }
                
                for (int i = 0; i < 18; i++)
                    sensorType(getSensorType(i, NetMan.u));
                for (int i = 0; i < 18; i++)
                    sensorValue(getSensorValue(i, NetMan.u));
                for (int i = 0; i < 18; i++)
                    sensorStatus(getSensorStatus(i, NetMan.u));
                
                rupsIdentIOConfiguration(NetMan.u.IOCONFIGURATION - '0');
                rupsIdentUpsType(NetMan.u.UPSTYPE - '0');
                rupsIdentNominalPowerVA(NetMan.u.NOMINALPOWERVA);
                rupsIdentNominalPowerW(NetMan.u.NOMINALPOWERW);
                rupsIdentBatteryVoltage(NetMan.u.NOMINALBATTVOLT);
                rupsIdentBatteryCapacity(NetMan.u.NOMINALBATTCAP);
                rupsIdentOutputVoltage(NetMan.u.NOMINALOUTVOLT);
                rupsIdentOutputFrequency(NetMan.u.NOMINALOUTFREQ);
                rupsBatteryPositiveVoltage(NetMan.u.VBATPLUS);
                rupsBatteryNegativeVoltage(NetMan.u.VBATMINUS);
                rupsBatteryPositiveCurrent(NetMan.u.IBATPLUS);
                rupsBatteryNegativeCurrent(NetMan.u.IBATMINUS);
                rupsIsCharging(NetMan.u.BATTERYCHARGING);
                rupsOutputPeakCurrent(0, NetMan.u.OUTPUTCURRENTP1);
                rupsOutputPeakCurrent(1, NetMan.u.OUTPUTCURRENTP2);
                rupsOutputPeakCurrent(2, NetMan.u.OUTPUTCURRENTP3);
                rupsSystemTemperature(NetMan.u.SYSTEMTEMP);
                rupsPowerTemperature1(NetMan.u.INVTEMP);
                rupsPowerTemperature2(NetMan.u.RECTTEMP);
                rupsPowerTemperature3(NetMan.u.TEMP1);
                rupsChargerTemperature(NetMan.u.TEMP2 == 0xff ? -1 : NetMan.u.TEMP2);
                rupsBatteryPositiveTemperature(NetMan.u.TEMP2 == 0xff ? -1 : NetMan.u.TEMP2);
                rupsBatteryNegativeTemperature(NetMan.u.TEMP3 == 0xff ? -1 : NetMan.u.TEMP3);
                rupsBatteryExternalTemperature(NetMan.u.TEMP4 == 0xff ? -1 : NetMan.u.TEMP4);
                
                mpsAlarmGroupS(NetMan.u.SENTRFLAGS1);
                mpsAlarmGroupC(NetMan.u.SENTRFLAGS2);
                mpsAlarmGroupB(NetMan.u.SENTRFLAGS3);
                mpsAlarmGroupR(NetMan.u.SENTRFLAGS4);
                mpsAlarmGroupRI(NetMan.u.SENTRFLAGS5);
                mpsAlarmGroupI(NetMan.u.SENTRFLAGS6);
                mpsAlarmGroupA0(NetMan.u.SENTRFLAGS7);
                mpsAlarmGroupA1(NetMan.u.SENTRFLAGS8);
                mpsAlarmGroupA2((NetMan.u.CHAR104 << 8) + NetMan.u.CHAR103);
                mpsAlarmGroupA3((NetMan.u.CHAR106 << 8) + NetMan.u.CHAR105);
                mpsAlarmGroupA4((NetMan.u.CHAR108 << 8) + NetMan.u.CHAR107);
                mpsAlarmGroupA5((NetMan.u.CHAR110 << 8) + NetMan.u.CHAR109);
                
                mstWarningGroupW0W1((byte)NetMan.u.STATUSCODETT2[0]);
                mstAnomalyGroupA0A1((byte)NetMan.u.STATUSCODETT2[1]);
                mstAnomalyGroupA2A3((byte)NetMan.u.STATUSCODETT2[2]);
                mstAnomalyGroupA4A5((byte)NetMan.u.STATUSCODETT2[3]);
                mstFaultGroupF0F1((byte)NetMan.u.STATUSCODETT2[4]);
                mstFaultGroupF2F3((byte)NetMan.u.STATUSCODETT2[5]);
                mstFaultGroupF4F5((byte)NetMan.u.STATUSCODETT2[6]);
                mstLockGroupL0L1((byte)NetMan.u.STATUSCODETT2[7]);
                mstLockGroupL2L3((byte)NetMan.u.STATUSCODETT2[8]);
                mstLockGroupL4L5((byte)NetMan.u.STATUSCODETT2[9]);
                mstEventGroupE0E1((byte)NetMan.u.STATUSCODETT2[10]);
                
                mpwCabinetStatusGroup1(NetMan.u.SENTRFLAGS1);
                mpwCabinetStatusGroup2(NetMan.u.SENTRFLAGS2);
                mpwCabinetStatusGroup3(NetMan.u.SENTRFLAGS3);
                
                mpwBypassModuleAlarmGroup((byte)NetMan.u.CHAR103);
                mpwPowerModule1AlarmGroup((byte)NetMan.u.CHAR104);
                mpwPowerModule2AlarmGroup((byte)NetMan.u.CHAR105);
                mpwPowerModule3AlarmGroup((byte)NetMan.u.CHAR106);
                mpwPowerModule4AlarmGroup((byte)NetMan.u.CHAR107);
                mpwPowerModule5AlarmGroup((byte)NetMan.u.CHAR108);
                mpwPowerModule6AlarmGroup((byte)NetMan.u.CHAR109);
                mpwPowerModule7AlarmGroup((byte)NetMan.u.CHAR110);
                
                mpwBypassModuleStatus(((NetMan.u.PANELDATA[0] - 48) << 4) + 
                    (NetMan.u.PANELDATA[1] - 48));
                mpwPowerModule1Status(((NetMan.u.PANELDATA[2] - 48) << 4) + 
                    (NetMan.u.PANELDATA[3] - 48));
                mpwPowerModule2Status(((NetMan.u.PANELDATA[4] - 48) << 4) + 
                    (NetMan.u.PANELDATA[5] - 48));
                mpwPowerModule3Status(((NetMan.u.PANELDATA[6] - 48) << 4) + 
                    (NetMan.u.PANELDATA[7] - 48));
                mpwPowerModule4Status(((NetMan.u.PANELDATA[8] - 48) << 4) + 
                    (NetMan.u.PANELDATA[9] - 48));
                mpwPowerModule5Status(((NetMan.u.PANELDATA[10] - 48) << 4) + 
                    (NetMan.u.PANELDATA[11] - 48));
                mpwPowerModule6Status(((NetMan.u.PANELDATA[12] - 48) << 4) + 
                    (NetMan.u.PANELDATA[13] - 48));                
                mpwPowerModule7Status(((NetMan.u.PANELDATA[14] - 48) << 4) + 
                    (NetMan.u.PANELDATA[15] - 48));
                
                mpwCommandResult();
                
                mduLowInputVoltage((NetMan.u.STATUSCODE[0] & 8) != 0 ? 1 : 0);
                mduHighInputVoltage((NetMan.u.STATUSCODE[0] & 4) != 0 ? 1 : 0);
                mduLowInputCurrent((NetMan.u.STATUSCODE[0] & 2) != 0 ? 1 : 0);
                mduHighInputCurrent((NetMan.u.STATUSCODE[0] & 1) != 0 ? 1 : 0);
                mduPowerFailAux1((NetMan.u.STATUSCODE[1] & 8) != 0 ? 1 : 0);
                mduPowerFailAux2((NetMan.u.STATUSCODE[1] & 4) != 0 ? 1 : 0);
                mduManualBypassActive((NetMan.u.STATUSCODE[1] & 2) != 0 ? 1 : 0);
                
                for (int i = 0; i < 8; i++) {
                    mduOutputStatus(NetMan.u.STATUSCODE[4 + i] - 48);
                }
                upsIdentModel(NetMan.u.UPSMODEL);
                upsIdentUPSSoftwareVersion(NetMan.u.UPSSWVERSION);
                if (serviceMainteinance != -1 &&
                    System.currentTimeMillis() - serviceMainteinance > 0)
                    addAlarmRFC((byte)1, 1);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    logger.error(null, ex);
                }
                for (TrapSender trapS : trapSenderlist)
                    trapS.run();
                trapSenderlist.clear();
            }
        } catch (Exception ex) {
            logger.error(null, ex);
        }
    }
    
    private static byte getSensorType(int addr, VirtualUps vu) {
        //на данный момент максимально может быть 18 устройств
        int p = 0;
        for (int i = 0; i < 6; i++) {
            switch (vu.ONEWIRE[i * 4]) {
                case 0:
                    if (p == addr)
                        return 8;
                    p++;
                    break;
                case 1:
                    if (p == addr)
                        return 8;
                    p++;
                    if (p == addr)
                        return 9;
                    p++;
                    break;
                case 2:
                    if (p == addr)
                        return 8;
                    p++;
                    if (p == addr)
                        return 12;
                    p++;
                    if (p == addr)
                        return 12;
                    p++;
                    break;
            }
        }
        return 0;
    }
    
    private static int getSensorValue(int addr, VirtualUps vu) {
        //на данный момент максимально может быть 18 устройств
        int p = 0;
        for (int i = 0; i < 6; i++) {
            switch (vu.ONEWIRE[i * 4]) {
                case 0:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 2] * 256 + (vu.ONEWIRE[i * 4 + 3] & 0xff);
                    p++;
                    break;
                case 1:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 2] * 256 + (vu.ONEWIRE[i * 4 + 3] & 0xff);
                    p++;
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1];
                    p++;
                    break;
                case 2:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 2] * 256 + (vu.ONEWIRE[i * 4 + 3] & 0xff);
                    p++;
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] & 0x1;
                    p++;
                    if (p == addr)
                        return (vu.ONEWIRE[i * 4 + 1] >>> 1) & 0x1;
                    p++;
                    break;
            }
        }
        return -1;
    }
    
    private static byte getSensorStatus(int addr, VirtualUps vu) {
        //на данный момент максимально может быть 18 устройств
        int p = 0;
        for (int i = 0; i < 6; i++) {
            switch (vu.ONEWIRE[i * 4]) {
                case 0:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    break;
                case 1:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    break;
                case 2:
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    if (p == addr)
                        return vu.ONEWIRE[i * 4 + 1] == -1 ? (byte)3 : (byte)1;
                    p++;
                    break;
            }
        }
        return 3;
    }

    private class Alarm {
        byte type;
        long time;

        Alarm(byte type) {
            setAlarm(type);
        }

        public void setAlarm(byte type) {
            this.type = type;
            time = System.currentTimeMillis() - NetMan.startTime;
            if (type == -1)
                time = 0;
        }

        public boolean equals(Alarm a) {
            return type == a.type;
        }
    }

    Alarm[] alarms = new Alarm[10];
    Alarm[] alarmRiello = new Alarm[10];
    ArrayList<AlarmAdderRFC> alarmAddersRFC;
    ArrayList<AlarmRemoverRFC> alarmRemoverRFC;
    ArrayList<AlarmAdderRiello> alarmAddersRiello;
    ArrayList<AlarmRemoverRiello> alarmRemoverRiello;
    ArrayList<TrapSender> trapSenderlist;
    int shutdownafterdelay;
    BatteryTrap batteryTrap;
    SensorTrap sensorTrap;
    MDUTrap mduTrap;
    STSTrap stsTrap;
    UDPThreadListener utl;

    class UDPThreadListener extends Thread {
        @Override
        public void run() {
            try {
                // a socket that a sender made before this one was bound stays the senders' one
                DatagramSocket server = new DatagramSocket(29000);
                if (socket == null)
                    socket = server;
                DatagramPacket pack = new DatagramPacket(new byte[17], 17);
                // a command that fails ends only itself; a failed receive ends the listener
                while(true) try {
                    server.receive(pack);
                    if (!isLocalSender(pack.getAddress())) {
                        logger.warn("Ignoring command datagram from {}", pack.getAddress());
                        continue;
                    }
                    int val = pack.getData()[1] & 0xff;
                    val += (pack.getData()[2] & 0xff) * 256;
                    val += (pack.getData()[3] & 0xff) * 256 * 256;
                    val += (pack.getData()[4] & 0xff) * 256 * 256 * 256;
                    int sdDelay = pack.getData()[5] & 0xff;
                    sdDelay += (pack.getData()[6] & 0xff) * 256;
                    sdDelay += (pack.getData()[7] & 0xff) * 256 * 256;
                    sdDelay += (pack.getData()[8] & 0xff) * 256 * 256 * 256;
                    int resDelay = pack.getData()[9] & 0xff;
                    resDelay += (pack.getData()[10] & 0xff) * 256;
                    resDelay += (pack.getData()[11] & 0xff) * 256 * 256;
                    resDelay += (pack.getData()[12] & 0xff) * 256 * 256 * 256;
                    int output = pack.getData()[13] & 0xff;
                    output += (pack.getData()[14] & 0xff) * 256;
                    output += (pack.getData()[15] & 0xff) * 256 * 256;
                    output += (pack.getData()[16] & 0xff) * 256 * 256 * 256;
                    switch (output) {
                        case 0: output = 'A'; break;
                        case 1: output = '1'; break;
                        case 2: output = '2'; break;
                        case 3: output = '3'; break;
                        case 4: output = '4'; break;
                        case 5: output = '5'; break;
                        case 6: output = '6'; break;
                        case 7: output = '7'; break;
                        case 8: output = '8'; break;
                        default: output = ' '; break;
                    }
                    if (val != -1) {
                        switch (pack.getData()[0]) {
                            case 0: // shutdown
                                logger.warn("SHUTDOWN AFTER DELAY: {}", val);
                                NetMan.commandShutdownRestore(val, 65535, (byte) 0);
                                break;
                            case 1: // reboot
                                logger.warn("REBOOT WITH DURATION: {}", val);
                                NetMan.commandShutdownRestore(0, val / 60, (byte) 0);
                                break;
                            case 2: // startup
                                logger.warn("STARTUP AFTER DELAY: {}", val);
                                NetMan.commandShutdownRestore(0, val / 60, (byte) 0);
                                break;
                            case 3: // test batteria
                                if(val == TEST_BATTERY) {
                                    NetMan.testBattery();
                                }
                                break;
                            case 4: // bypass manuale
                                if(val == 1) {
                                    NetMan.commandOnBypass();
                                }
                                break;
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                logger.warn("IRMS output disabled {} {}", pack.getData()[0] - 10, val);
                                ((IRSER)NetMan.p).changeSocket((byte)(pack.getData()[0] - 11), (byte)val, (byte)0);
                                break;
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                                logger.warn("IRMS on B {} {}", pack.getData()[0] - 20, val);
                                ((IRSER)NetMan.p).changeSocket((byte)(pack.getData()[0] - 21), (byte)val, (byte)1);
                                break;
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                                logger.warn("IRMS reset {} {}", pack.getData()[0] - 30, val);
                                if (val == 1)
                                    ((IRSER)NetMan.p).resetSocket((byte)(pack.getData()[0] - 31));
                                break;
                            case 112: // mod bus command!
                                if (NetMan.isGPSER3()) {
                                    switch (val) {
                                        case 1:  // shutdown with delay
                                            ModbusPDU.lastCommand = 1;
                                            try {
                                                if (sdDelay > 65535 || output == 32) {
                                                    ModbusPDU.commandStatus[1] = 3; // invalid data
                                                } else {
                                                    logger.warn("shutdown " + output + " " + sdDelay);
                                                    NetMan.commandShutdownRestore(sdDelay, 65535, (byte)output);
                                                }
                                            } catch (Exception ex) {
                                                logger.error(null, ex);
                                            }
                                            break;
                                        case 2: // shutdown and restore with delay
                                            ModbusPDU.lastCommand = 2;
                                            try {
                                                if (sdDelay > 65535 || resDelay > 65535 || output == 32) {
                                                    ModbusPDU.commandStatus[2] = 3; // invalid data
                                                } else {
                                                    NetMan.commandShutdownRestore(sdDelay, resDelay, (byte)output);
                                                }
                                            } catch (Exception ex) {
                                                logger.error(null, ex);
                                            }
                                            break;
                                        case 3: // clear command
                                            ModbusPDU.lastCommand = 3;
                                            try {
                                                if (output == 32) {
                                                    ModbusPDU.commandStatus[3] = 3;
                                                } else {
                                                    NetMan.p.asyncExecute(((GPSER3)NetMan.p).commandDelete((byte)output));
                                                }
                                            } catch (Exception ex) {
                                                logger.error(null, ex);
                                            }
                                            break;
                                        case 22: // test panel (esp ser3)
                                            ModbusPDU.lastCommand = 22;
                                            try {
                                                NetMan.p.asyncExecute(((GPSER3)NetMan.p).testPanel());
                                            } catch (Exception ex) {
                                                logger.error(null, ex);
                                            }
                                            break;
                                        default:
                                            ModbusPDU.lastCommand = (byte)val;
                                            ModbusPDU.cmdResult = 0;
                                    }
                                    ModbusPDU.cmdResult = 114;
                                } else {
                                    Modbus.commandCode = val;
                                    Modbus.lastCommandSHOW = Modbus.lastCommand = (byte) val;
                                    Modbus.filteredField = false;
                                    switch (val) {
                                        case 1: //shutdown
                                            NetMan.commandShutdownRestore(val, 65535, (byte) 0);
                                            Modbus.cmdResult = 1;
                                            break;
                                        case 2: //startup
                                            Modbus.cmdResult = 2;
                                            break;
                                        case 3: //delete command
                                            NetMan.commandDelete();
                                            Modbus.cmdResult = 3;
                                            break;
                                        case 6: //off module
                                            if (Modbus.isValidCabinet() && Modbus.isValidModule())
                                                NetMan.commandOff((char) Modbus.cabinet, (char) Modbus.module);
                                            else {
                                                //illegal address
                                                Modbus.commandStatus[6] = 3;
                                            }
                                            break;
                                        case 7: //start module
                                            if (Modbus.isValidCabinet() && Modbus.isValidModule())
                                                NetMan.commandPower((char) Modbus.cabinet, (char) Modbus.module);
                                            else {
                                                //illegal address
                                                Modbus.commandStatus[7] = 3;
                                            }
                                            break;
                                        case 12: //commandOnBypass
                                            if (NetMan.u.UPSTYPE < '4') {
                                                NetMan.commandOnBypass();
                                                if (NetMan.isGPSER1()) {
                                                    Modbus.cmdResult = 112;
                                                } else {
                                                    Modbus.cmdResult = 0xc;
                                                }
                                            } else
                                                Modbus.filteredField = true;
                                            break;
                                        case 20: //batteryCommand
                                            if (NetMan.u.UPSTYPE < '4') {
                                                NetMan.testBattery();
                                                Modbus.cmdResult = 0x14;
                                                Modbus.filteredField = true;
                                            } else {
                                                Modbus.filteredField = true;
                                            }
                                            break;
                                        case 22: //testPanel
                                            if (NetMan.u.UPSTYPE < '4') {
                                                if (NetMan.isGPSER1())
                                                    Modbus.cmdResult = 0x16;
                                                else
                                                    Modbus.cmdResult = 0x7a;
                                                NetMan.testPanel();
                                            } else
                                                Modbus.filteredField = true;
                                            break;
                                        case 23: //commandTC
                                            NetMan.commandTC();
                                            Modbus.cmdResult = 0x17;
                                            break;
                                        case 24: //commandTB
                                            NetMan.commandTB();
                                            Modbus.cmdResult = 0x18;
                                            break;
                                        default:
                                            Modbus.cmdResult = 0;
                                    }
                                }
                                break;
                        }
                    } else
                        NetMan.commandDelete();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isLocalSender(InetAddress addr) {
        if (addr == null)
            return false;
        if (addr.isLoopbackAddress() || addr.isAnyLocalAddress())
            return true;
        try {
            return NetworkInterface.getByInetAddress(addr) != null;
        } catch (SocketException e) {
            return false;
        }
    }

    private class TrapSender {
        int alarmType;
        int alarmTypeRiello;
        int numAlarm;
        int generic;
        int specific;
        int timeStamp;

        public TrapSender(int alarmType, int alarmTypeRiello, int numAlarm, int generic, int specific, int timeStamp) {
            this.alarmType = alarmType;
            this.alarmTypeRiello = alarmTypeRiello;
            this.numAlarm = numAlarm;
            this.generic = generic;
            this.specific = specific;
            this.timeStamp = timeStamp;
        }

        // the on-battery "alarm added" trap is not sent from here
        public void run() {
            if (!(alarmType == 2 && specific == 3))
            try {
                sendTrap(alarmType, alarmTypeRiello, numAlarm, generic, specific, (int)System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AlarmAdderRFC {
        byte type;
        int typeRiello;

        public AlarmAdderRFC(byte type, int typeRiello) {
            this.type = type;
            this.typeRiello = typeRiello;
        }

        void run() {
            boolean found = false;
            int i;
            if (numAlarms != 0)
                for (i = 0; i < numAlarms; i++)
                    if (alarms[i].type == type) {
                        found = true;
                    }
            if (found)
                return;
            if (numAlarms == alarms.length)
                numAlarms = (byte)(alarms.length - 1);
            alarms[numAlarms].setAlarm(type);
            updateAlarm(numAlarms, 0, type, alarms[numAlarms].time);
            numAlarms++;
            trapSenderlist.add(new TrapSender(type, typeRiello, numAlarms, 6, 3, (int)System.currentTimeMillis()));
        }
    }


    private class AlarmRemoverRFC {
        byte type;
        int typeRiello;

        public AlarmRemoverRFC(byte type, int typeRiello) {
            this.type = type;
            this.typeRiello = typeRiello;
        }

        void run() {
            boolean found = false;
            int i, j;
            for (i = 0; i < numAlarms; i++) {
                if (alarms[i].type == type)
                    found = true;
                if (found) {
                    for (j = i; j < numAlarms; j++) {
                        if (j == numAlarms - 1) {
                            alarms[j].setAlarm((byte)-1);
                            updateAlarm(j, 0, -1, 0);
                            continue;
                        }
                        alarms[j].setAlarm(alarms[j + 1].type);
                        alarms[j].time = alarms[j + 1].time;
                        if (alarms[j].type == -1)
                            updateAlarm(j, 0, -1, 0);
                        else
                            updateAlarm(j, 0, alarms[j].type, alarms[j].time);
                    }
                    numAlarms--;
                    trapSenderlist.add(new TrapSender(type, typeRiello, numAlarms, 6, 4, (int)System.currentTimeMillis()));
                    return;
                }
            }
        }
    }


    private synchronized void addAlarmRFC(byte type, int typeRiello) {
        alarmAddersRFC.add(new AlarmAdderRFC(type, typeRiello));
    }

    private synchronized void removeAlarmRFC(int type, int typeRiello) {
        alarmRemoverRFC.add(new AlarmRemoverRFC((byte)type, typeRiello));
    }

    private class AlarmAdderRiello {
        byte type;

        public AlarmAdderRiello(byte type) {
            this.type = type;
        }

        void run() {
            boolean found = false;
            int i;
            if (numRielloAlarms != 0)
                for (i = 0; i < numRielloAlarms; i++)
                    if (alarmRiello[i].type == type) {
                        found = true;
                    }
            if (found)
                return;
            if (numRielloAlarms == alarmRiello.length)
                numRielloAlarms = (byte)(alarmRiello.length - 1);
            alarmRiello[numRielloAlarms].setAlarm(type);
            updateAlarm(numRielloAlarms, 1, type, alarmRiello[numRielloAlarms].time);
            numRielloAlarms++;
        }
    }

    private class AlarmRemoverRiello {
        byte type;

        public AlarmRemoverRiello(byte type) {
            this.type = type;
        }

        void run() {
            boolean found = false;
            int i, j;
            for (i = 0; i < numRielloAlarms; i++) {
                if (alarmRiello[i].type == type)
                    found = true;
                if (found) {
                    for (j = i; j < numRielloAlarms; j++) {
                        if (j == numRielloAlarms - 1) {
                            alarmRiello[j].setAlarm((byte)-1);
                            updateAlarm(j, 1, -1, 0);
                            continue;
                        }
                        alarmRiello[j].setAlarm(alarmRiello[j + 1].type);
                        alarmRiello[j].time = alarmRiello[j + 1].time;
                        if (alarmRiello[j].type == -1)
                            updateAlarm(j, 1, -1, 0);
                        else
                            updateAlarm(j, 1, alarmRiello[j].type, alarmRiello[j].time);
                    }
                    numRielloAlarms--;
                    return;
                }
            }
        }
    }
    
    private synchronized void addAlarmRiello(byte type) {
        alarmAddersRiello.add(new AlarmAdderRiello(type));
    }
    
    private synchronized void removeAlarmRiello(int type) {
        alarmRemoverRiello.add(new AlarmRemoverRiello((byte)type));
    }
    
    private void manageAlarmRFC(boolean flag, int alarmType, int alarmRiello) {
        try {
            if (flag)
                addAlarmRFC((byte)alarmType, alarmRiello);
            else
                removeAlarmRFC(alarmType, alarmRiello);
        } catch (Exception e) {
            logger.error(null, e);
        }
    }
    
    private void manageAlarmRiello(boolean flag, int alarmType) {
        try {
            if (flag)
                addAlarmRiello((byte)alarmType);
            else
                removeAlarmRiello(alarmType);
        } catch (Exception e) {
            logger.error(null, e);
        }
    }
    
    public static void sendTrap(int alarmType, int alarmTypeRiello, int numAlarm, int generic, int specific, int timeStamp) {
        try {
            if (alarmType == 2 && specific == 1)
                sendAlarmOnBattery(
                        NetMan.u.BATTERYESTTIME,
                        (int)((System.currentTimeMillis() - DefaultCommStatus.timestampBattery) / 1000)
                        );
            else if (alarmType < 500)
                if (specific == 3)
                    sendAlarmAdded(alarmType, alarmTypeRiello, numAlarm);
                else
                    sendAlarmRemoved(alarmType, alarmTypeRiello, numAlarm);
            else
                sendAlarmRiello(alarmType - 500, generic, specific, timeStamp);
        } catch (Exception e) {
            logger.error(null, e);
        }
    }

    private void sendTrap(int generic, int specific) {
        try {
            byte[] buf = new byte[35];
            buf[0] = 4;
            DatagramPacket pack = new DatagramPacket(buf, 35);
            try {
                pack.setAddress(InetAddress.getLocalHost());
                pack.setPort(30000);
                if (socket == null)
                    socket = new DatagramSocket();
                socket.send(pack);
            } catch (IOException ex) {
                logger.error(null, ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upsOn(boolean flag) {
        manageAlarmRFC(!flag, 15, -1);
    }
    
    @Override
    public void onBattery() {
        addAlarmRFC((byte)2, 2);
        addAlarmRiello((byte)2);
    }
    
    @Override
    public void onLine() {
        removeAlarmRFC(2, 2);
        removeAlarmRiello(2);
    }
    
    @Override
    public void solWait(boolean flag) {
    }
    
    @Override
    public void solFault(boolean flag) {
    }

    @Override
    public void solPermanentFault(boolean flag) {
    }

    @Override
    public void syncroBad(boolean flag) {
    }
    
    @Override
    public void overloadT(boolean flag) {
    }
    
    @Override
    public void xtsFail(boolean flag) {
    }
    
    @Override
    public void transAct(boolean flag) {
    }
    
    @Override
    public void source1Bad(boolean flag) {
    }
    
    @Override
    public void source2Bad(boolean flag) {
    }
    
    @Override
    public void batteryBad(boolean flag) {
        manageAlarmRFC(flag, 1, 1);
        manageAlarmRiello(flag, 1);
    }
    
    @Override
    public void lowBattery(boolean flag) {
        manageAlarmRFC(flag, 3, 3);
        manageAlarmRiello(flag, 3);
    }
    
    @Override
    public void overtemperature(boolean flag) {
        manageAlarmRFC(flag, 5, 5);
        manageAlarmRiello(flag, 5);
    }
    
    @Override
    public void inputBad(boolean flag) {
        manageAlarmRFC(flag, 6, -1);
    }
    
    @Override
    public void outputBad(boolean flag) {
        manageAlarmRFC(flag, 7, -1);
    }
    
    @Override
    public void overLoad(boolean flag) {
        manageAlarmRFC(flag, 8, 8);
        manageAlarmRiello(flag, 8);
    }
    
    @Override
    public void onBypass(boolean isOnBypass) {
        manageAlarmRFC(isOnBypass, 9, 9);
        manageAlarmRiello(isOnBypass, 9);
    }

    @Override
    public void powerOFF(boolean flag) {
        manageAlarmRFC(flag, 15, -1);
    }
    
    @Override
    public void upsFail(boolean flag) {
        manageAlarmRFC(flag, 19, 6);
        manageAlarmRiello(flag, 6);
    }
    
    @Override
    public void upsLock(boolean flag) {
        manageAlarmRFC(flag, 18, 7);
        manageAlarmRiello(flag, 7);
    }
    
    @Override
    public void commLost(boolean flag) {
        manageAlarmRFC(flag, 20, -1);
    }
    
    @Override
    public void alarm(boolean flag) {
        upsFail(flag);
    }
    
    @Override
    public void internalAlarm(boolean flag) {
        upsLock(flag);
    }
    
    @Override
    public void irmsBlackout(boolean flag, int line) {
        int act = 5;
        if (flag)
            act = 4;
        try {
            sendTrap(500 + line, 500 + line, numRielloAlarms, 6, act, (int)System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void irmsOverload(boolean flag, int line) {
        int act = 3;
        if (flag)
            act = 2;
        try {
            sendTrap(500 + line, 500 + line, numRielloAlarms, 6, act, (int)System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MDUTrap extends Thread {
        @Override
        public void run() {
            while(true) {
                try {
                    if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.ANOMALY)
                        mduAnomaly();
                    if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.FAULT)
                        mduFault();
                    if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.LOCK)
                        mduLock();
                    if (DefaultCommStatus.mduManualBypass)
                        mduManualBypass();
                } catch (Exception e) {
                    logger.error(null, e);
                }
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {}
            }
        }
    }
    
    class STSTrap extends Thread {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            while(true) {
                try {
                    if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.ANOMALY) {
                        logger.info("STSTrap ANOMALY!");
                        stsAnomaly();
                    }
                    if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.FAULT) {
                        logger.info("STSTrap FAULT!");
                        stsFault();
                    }
                    if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.LOCK) {
                        logger.info("STSTrap LOCK!");
                        stsLock();
                    }
                    if (DefaultCommStatus.mduManualBypass) {
                        logger.info("STSTrap manual bypass!");
                        stsManualBypass();
                    }
                } catch (Exception e) {
                    logger.error(null, e);
                }
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {}
            }
        }
    }

    class SensorTrap extends Thread {
        Set<DefaultCommStatus.VUEvent> sensorEvents = EnumSet.of(DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_1
                , DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_2
                , DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_3
                , DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_4
                , DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_5
                , DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_6
                ,
                DefaultCommStatus.VUEvent.ENV_TEMP_LOW_1
                , DefaultCommStatus.VUEvent.ENV_TEMP_LOW_2
                , DefaultCommStatus.VUEvent.ENV_TEMP_LOW_3
                , DefaultCommStatus.VUEvent.ENV_TEMP_LOW_4
                , DefaultCommStatus.VUEvent.ENV_TEMP_LOW_5
                , DefaultCommStatus.VUEvent.ENV_TEMP_LOW_6
                ,
                DefaultCommStatus.VUEvent.ENV_IO_1
                , DefaultCommStatus.VUEvent.ENV_IO_2
                , DefaultCommStatus.VUEvent.ENV_IO_3
                , DefaultCommStatus.VUEvent.ENV_IO_4
                , DefaultCommStatus.VUEvent.ENV_IO_5
                , DefaultCommStatus.VUEvent.ENV_IO_6
                ,
                DefaultCommStatus.VUEvent.ENV_HUM_HIG_1
                , DefaultCommStatus.VUEvent.ENV_HUM_HIG_2
                , DefaultCommStatus.VUEvent.ENV_HUM_HIG_3
                , DefaultCommStatus.VUEvent.ENV_HUM_HIG_4
                , DefaultCommStatus.VUEvent.ENV_HUM_HIG_5
                , DefaultCommStatus.VUEvent.ENV_HUM_HIG_6
                ,
                DefaultCommStatus.VUEvent.ENV_HUM_LOW_1
                , DefaultCommStatus.VUEvent.ENV_HUM_LOW_2
                , DefaultCommStatus.VUEvent.ENV_HUM_LOW_3
                , DefaultCommStatus.VUEvent.ENV_HUM_LOW_4
                , DefaultCommStatus.VUEvent.ENV_HUM_LOW_5
                , DefaultCommStatus.VUEvent.ENV_HUM_LOW_6
        );

        @SuppressWarnings("static-access")
        @Override
        public void run() {
            while (true) {
                for (DefaultCommStatus.VUEvent sensorEvent : sensorEvents) {
                    if (DefaultCommStatus.hasAlarm(sensorEvent))
                        processEvent(sensorEvent, true);
                }
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {}
            }
        }
    }
    
    class BatteryTrap extends Thread {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            while (true) {
                if (DefaultCommStatus.timestampBattery != -1) {
                    try {
                        sendTrap(2, 2, numAlarms, 6, 1, (int)DefaultCommStatus.timestampBattery);
                        Thread.sleep(59000);
                    } catch (Exception e) {}
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
            }
        }
    }

    public Long getupsShutdownAfterDelay() {
        return new Long(shutdownafterdelay);
    }

    static DatagramSocket socket;

    public void processEvent(DefaultCommStatus.VUEvent event, boolean rise) {
        switch (event) {
            case ENV_TEMP_HIGH_1:
                sendTrap(1001, 1001, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_HIGH_2:
                sendTrap(1002, 1002, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_HIGH_3:
                sendTrap(1003, 1003, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_HIGH_4:
                sendTrap(1004, 1004, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_HIGH_5:
                sendTrap(1005, 1005, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_HIGH_6:
                sendTrap(1006, 1006, numRielloAlarms, 6, (rise ? 1 : 2), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_1:
                sendTrap(1001, 1001, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_2:
                sendTrap(1002, 1002, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_3:
                sendTrap(1003, 1003, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_4:
                sendTrap(1004, 1004, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_5:
                sendTrap(1005, 1005, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_TEMP_LOW_6:
                sendTrap(1006, 1006, numRielloAlarms, 6, (rise ? 3 : 4), (int)System.currentTimeMillis());
                break;
            case ENV_IO_1:
                sendTrap(1001, 1001, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_IO_2:
                sendTrap(1002, 1002, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_IO_3:
                sendTrap(1003, 1003, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_IO_4:
                sendTrap(1004, 1004, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_IO_5:
                sendTrap(1005, 1005, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_IO_6:
                sendTrap(1006, 1006, numRielloAlarms, 6, (rise ? 5 : 6), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_1:
                sendTrap(1001, 1001, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_2:
                sendTrap(1002, 1002, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_3:
                sendTrap(1003, 1003, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_4:
                sendTrap(1004, 1004, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_5:
                sendTrap(1005, 1005, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_HIG_6:
                sendTrap(1006, 1006, numRielloAlarms, 6, (rise ? 7 : 8), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_1:
                sendTrap(1001, 1001, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_2:
                sendTrap(1002, 1002, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_3:
                sendTrap(1003, 1003, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_4:
                sendTrap(1004, 1004, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_5:
                sendTrap(1005, 1005, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
            case ENV_HUM_LOW_6:
                sendTrap(1006, 1006, numRielloAlarms, 6, (rise ? 9 : 10), (int)System.currentTimeMillis());
                break;
        }
        if (NetMan.isGPSER3() && NetMan.u.UPSTYPE < '7') {
            // sts status
            if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.ANOMALY) {
                stsAnomaly();
            } else if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.FAULT) {
                stsFault();
            } else if (DefaultCommStatus.stsStatus == DefaultCommStatus.MDUSTATUS.LOCK) {
                stsLock();
            } else {
                stsNormal();
            }
        } else {
            switch (event) {
                case SHUTDOWN_ACTIVE_UPS:
                    manageAlarmRiello(rise, 4);
                    break;
                case SHUTDOWN_IMMINENT_UPS:
                    manageAlarmRiello(rise, 11);
                    break;
                case BYPASS_BAD:
                    manageAlarmRFC(rise, 10, 10);
                    manageAlarmRiello(rise, 10);
                    break;
            }

            if (NetMan.isPDU()) {
                // mdu status
                if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.ANOMALY) {
                    mduAnomaly();
                } else if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.FAULT) {
                    mduFault();
                } else if (DefaultCommStatus.mduStatus == DefaultCommStatus.MDUSTATUS.LOCK) {
                    mduLock();
                } else if (DefaultCommStatus.mduManualBypass) {
                    mduManualBypass();
                } else {
                    mduNormal();
                }
            }
        }
    }

    public void processState(DefaultCommStatus.VUState state, boolean rise) {
    }

    private void mpwCommandResult() throws IOException {
        int register;
        if (NetMan.isGPSER3()) {
            switch(ModbusPDU.lastCommand) {
                case 1:
                case 2:
                case 3:
                case 22:
                    register = 256 * ModbusPDU.commandStatus[ModbusPDU.lastCommand] + 
                        ModbusPDU.lastCommand;
                    break;
                default:
                    register = 256 + ModbusPDU.lastCommand;
            }
        } else {
            if (Modbus.filteredField)
                register = 256 + Modbus.lastCommandSHOW;
            else {
                switch(Modbus.lastCommandSHOW) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        register = 0;
                        break;
                    case 6:
                    case 7:
                        register = 256 * Modbus.commandStatus[Modbus.lastCommandSHOW] + 
                            Modbus.lastCommandSHOW;
                        break;
                    default:
                        register = 256 + Modbus.lastCommandSHOW;
                }
            }
        }
        writeInt(register);
    }
    
    @Override
    public void mduNormal() {
        sendTrap(1500, 1500, numRielloAlarms, 6, 0x01, (int)System.currentTimeMillis());
    }
    
    @Override
    public void mduAnomaly() {
        sendTrap(1500, 1500, numRielloAlarms, 6, 0x02, (int)System.currentTimeMillis());
    }
    
    @Override
    public void mduFault() {
        sendTrap(1500, 1500, numRielloAlarms, 6, 0x03, (int)System.currentTimeMillis());
    }
    
    @Override
    public void mduLock() {
        sendTrap(1500, 1500, numRielloAlarms, 6, 0x04, (int)System.currentTimeMillis());
    }
    
    @Override
    public void mduManualBypass() {
        sendTrap(1500, 1500, numRielloAlarms, 6, 0x05, (int)System.currentTimeMillis());
    }
    
    @Override
    public void stsNormal() {
        sendTrap(2000, 2000, numRielloAlarms, 6, 0x01, (int)System.currentTimeMillis());
    }
    
    @Override
    public void stsAnomaly() {
        sendTrap(2000, 2000, numRielloAlarms, 6, 0x02, (int)System.currentTimeMillis());
    }
    
    @Override
    public void stsFault() {
        sendTrap(2000, 2000, numRielloAlarms, 6, 0x03, (int)System.currentTimeMillis());
    }
    
    @Override
    public void stsLock() {
        sendTrap(2000, 2000, numRielloAlarms, 6, 0x04, (int)System.currentTimeMillis());
    }
    
    @Override
    public void stsManualBypass() {
        sendTrap(2000, 2000, numRielloAlarms, 6, 0x05, (int)System.currentTimeMillis());
    }
    
    private void mduLowInputVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduHighInputVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduLowInputCurrent(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduHighInputCurrent(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduPowerFailAux1(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduPowerFailAux2(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduManualBypassActive(int value) throws IOException {
        writeInt(value);
    }
    
    private void mduOutputStatus(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchIdentNunits(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchConfigNlines(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchThresholdI(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchThresholdHole(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchStatusMonitoredMachine(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchStatusMonitoredIsPresent(int value) throws IOException {
        writeInt(value);
    }
    
    private void multiswitchStatusMonitoredIsOk(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineAStatus(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineBStatus(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineAFrequency(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineBFrequency(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineAVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineBVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void linePhaseDifference(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineAHole(int value) throws IOException {
        writeInt(value);
    }
    
    private void lineBHole(int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputCurrent(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputLoad(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputDisabled(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputSource(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputOverload(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void irmsOutputReboot(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void sensorType(int value) throws IOException {
        writeInt(value);
    }
    
    private void sensorValue(int value) throws IOException {
        writeInt(value);
    }
    
    private void sensorStatus(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentIOConfiguration(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentUpsType(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentNominalPowerVA(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentNominalPowerW(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentBatteryVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentBatteryCapacity(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentOutputVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIdentOutputFrequency(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryPositiveVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryNegativeVoltage(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryPositiveCurrent(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryNegativeCurrent(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsIsCharging(boolean flag) throws IOException {
        writeInt((flag ? 1 : 0));
    }
    
    private void rupsOutputPeakCurrent(int line, int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsSystemTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsPowerTemperature1(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsPowerTemperature2(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsPowerTemperature3(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsChargerTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryPositiveTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryNegativeTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    private void rupsBatteryExternalTemperature(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpsAlarmGroupS(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpsAlarmGroupC(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpsAlarmGroupB(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupR(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpsAlarmGroupRI(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupI(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA0(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA1(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA2(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA3(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA4(int value) throws IOException {
        writeInt(value);
    }

    private void mpsAlarmGroupA5(int value) throws IOException {
        writeInt(value);
    }
    
    private void mstWarningGroupW0W1(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstAnomalyGroupA0A1(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstAnomalyGroupA2A3(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstAnomalyGroupA4A5(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstFaultGroupF0F1(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstFaultGroupF2F3(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstFaultGroupF4F5(byte value) throws IOException {
        writeInt(value);
    }

    private void mstLockGroupL0L1(byte value) throws IOException {
        writeInt(value);
    }

    private void mstLockGroupL2L3(byte value) throws IOException {
        writeInt(value);
    }

    private void mstLockGroupL4L5(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mstEventGroupE0E1(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwCabinetStatusGroup1(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwCabinetStatusGroup2(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwCabinetStatusGroup3(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwBypassModuleAlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule1AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule2AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule3AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule4AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule5AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule6AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule7AlarmGroup(byte value) throws IOException {
        writeInt(value);
    }
    
    private void mpwBypassModuleStatus(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule1Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule2Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule3Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule4Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule5Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule6Status(int value) throws IOException {
        writeInt(value);
    }
    
    private void mpwPowerModule7Status(int value) throws IOException {
        writeInt(value);
    }
}
