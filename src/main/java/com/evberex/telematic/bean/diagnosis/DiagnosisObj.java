/*
 * Holds one diagnosis result as a flat, mutable bean: for each vehicle control module it keeps a
 * status string, a detail string, one or more description texts and a display name, plus an int
 * score and a string ct. Every status field starts at "2", every detail field and ct start empty,
 * score starts at 0, and the description and name fields start with fixed Chinese text. No method
 * computes anything: each getter returns its field and each setter overwrites it, so callers fill
 * the instance through setters and read it back through getters in any order. Some modules carry
 * extra variant fields with the suffixes J60, M1AEV, M16 or R01, each stored on its own.
 */
package com.evberex.telematic.bean.diagnosis;

/**
 * @desc : 终端诊断报文信息实体类
 */
public class DiagnosisObj {
    /**
     * ABM：ABM是识别碰撞信号的一种装置，用以判断碰撞时气囊或安全带是否起爆，并在碰撞指令发出后发出整车断电功能。（气囊）
     */
    private String ABM = "2";
    /**
     * Starts empty and changes only through setABMDetail. Like every Detail field here it is a
     * plain string with no format check, so null or any text is accepted and later returned as is.
     */
    private String ABMDetail = "";
    /**
     * Default description, used when no variant suffix applies. The J60 and M1AEV fields below
     * hold the same wording with the module's long name in place of the acronym. Each is still a
     * separate field, so setting one leaves the others at their own values.
     */
    private String ABMInfor = "ABM是识别碰撞信号的一种装置，用以判断碰撞时气囊或安全带是否起爆，并在碰撞指令发出后发出整车断电功能。";
    private String ABMInforJ60 = "气囊控制器是识别碰撞信号的一种装置，用以判断碰撞时气囊或安全带是否起爆，并在碰撞指令发出后发出整车断电功能。";
    private String ABMInforM1AEV = "气囊控制器是识别碰撞信号的一种装置，用以判断碰撞时气囊或安全带是否起爆，并在碰撞指令发出后发出整车断电功能。";
    /**
     * Display name for the ABM entries. The other modules follow the same pattern of status,
     * Detail, Infor and name fields, with variant fields added only for some of them.
     */
    private String ABMname = "气囊控制器";
    /**
     * ACM_H:制动助力的能量提供和力矩协调控制。（液压助力控制模块）
     */
    private String ACM_H = "2";
    /**
     * ACM_H has no J60 or M1AEV variant, so ACM_HInfor is the only description this object holds
     * for the module.
     */
    private String ACM_HDetail = "";
    private String ACM_HInfor = "制动助力的能量提供和力矩协调控制。";
    private String ACM_Hname = "液压助力控制模块";
    /**
     * BCM：车身控制器（BCM）主要功能包括车身防盗、灯光控制、雨刮控制、车窗玻璃升降控制以及门锁控制等。（车身）
     */
    private String BCM = "2";
    private String BCMDetail = "";
    /**
     * Default BCM text keeps the acronym in parentheses. The J60 and M1AEV texts on the next two
     * lines drop it but are otherwise the same, and all three start out independent of each other.
     */
    private String BCMInfor = "车身控制器（BCM）主要功能包括车身防盗、灯光控制、雨刮控制、车窗玻璃升降控制以及门锁控制等。";
    private String BCMInforJ60 = "车身控制器主要功能包括车身防盗、灯光控制、雨刮控制、车窗玻璃升降控制以及门锁控制等。";
    private String BCMInforM1AEV = "车身控制器主要功能包括车身防盗、灯光控制、雨刮控制、车窗玻璃升降控制以及门锁控制等。";
    private String BCMname = "车身控制器";
    /**
     * BMS：电池管理系统（BMS）是监控高压电池包的装置，通过监测电池包的状态（电压、温度、电流等）和来自整车控制器的命令，实现控制电池包高压与整车其他高压系统的连接与通断。（电池）
     */
    private String BMS = "2";
    /**
     * BMS is one of two modules, with RVM, that also keep an M16 status and detail pair. BMSDetail
     * and BMSDetailM16 are written by different setters, and nothing copies one into the other.
     */
    private String BMSDetail = "";
    private String BMSDetailM16 = "";
    private String BMSInfor = "电池管理系统（BMS）是监控高压电池包的装置，通过监测电池包的状态(电压、温度、电流等)和来自整车控制器的命令，实现控制电池包高压与整车其他高压系统的连接与通断。";
    private String BMSInforJ60 = "电池管理系统是监控高压电池包的装置，通过监测电池包的状态(电压、温度、电流等)和来自整车控制器的命令，实现控制电池包高压与整车其他高压系统的连接与通断。";
    private String BMSInforM1AEV = "电池管理系统是监控高压电池包的装置，通过监测电池包的状态(电压、温度、电流等)和来自整车控制器的命令，实现控制电池包高压与整车其他高压系统的连接与通断。";
    /**
     * Second BMS status, defaulting to "2" like the primary one. No code links the two, so a
     * caller that reads both must set both.
     */
    private String BMSM16 = "2";
    private String BMSname = "电池管理系统";
    /**
     * CLM：CLM是自动空调控制装置，通过采集车内环境的状态（室内温度、室外温度、光照强度等）及来自整车其他控制器的命令，自动调节制冷、制热、风量等参数，实现车内环境的自动调节以提高乘车人员舒适度。（自动空调）
     */
    private String CLM = "2";
    private String CLMDetail = "";
    /**
     * CLM has only this single description and no variants.
     */
    private String CLMInfor = "CLM是自动空调控制装置，通过采集车内环境的状态（室内温度、室外温度、光照强度等）及来自整车其他控制器的命令，自动调节制冷、制热、风量等参数，实现车内环境的自动调节以提高乘车人员舒适度。";
    private String CLMname = "自动空调模块";
    /**
     * CM：车载充电器（CM）是一种使用外部交流电源为高压电池包充电的转换装置。可以通过BMS的控制，实现对电池包的慢速自动充电且充电完成后可以自动切断电池的高压连接。（车载充电器）
     */
    private String CM = "2";
    private String CMDetail = "";
    /**
     * CM likewise has a single description field and no variant or M16 fields.
     */
    private String CMInfor = "车载充电器（CM）是一种使用外部交流电源为高压电池包充电的转换装置。可以通过BMS的控制，实现对电池包的慢速自动充电且充电完成后可以自动切断电池的高压连接。";
    private String CMname = "车载充电器";
    /**
     * DCDC：直流变换器（DCDC）是监控直流直流变换的装置，通过检测变换器的状态（电压、电流、温度等）和来自整车控制器的命令，实现高压到低压的转换功能。（直流变换器）
     */
    private String DCDC = "2";
    private String DCDCDetail = "";
    /**
     * Single DCDC description; like every Infor field it is preset, so a new object already
     * returns this text without any setter call.
     */
    private String DCDCInfor = "直流变换器（DCDC）是监控直流直流变换的装置，通过检测变换器的状态（电压、电流、温度等）和来自整车控制器的命令，实现高压到低压的转换功能。";
    private String DCDCname = "直流变换器";
    /**
     * EMS：EMS是指发动机管理系统，该系统根据各传感器输入的信号及其他附件系统工作状态精确控制发动机燃油供给量、点火提前角和怠速空气流量等，极大提高发动机性能。（发动机）
     */
    private String EMS = "2";
    private String EMSDetail = "";
    /**
     * EMS has only this default description.
     */
    private String EMSInfor = "EMS是指发动机管理系统，该系统根据各传感器输入的信号及其他附件系统工作状态精确控制发动机燃油供给量、点火提前角和怠速空气流量等，极大提高发动机性能。";
    private String EMSname = "发动机管理系统";
    /**
     * EPS：EPS是一种电动助力转向系统，通过控制电动助力转向电机，适时根据不同车速、路况及驾驶员手力调整助力输出。（电动助力转向)
     */
    private String EPS = "2";
    private String EPSDetail = "";
    private String EPSInfor = "EPS是一种电动助力转向系统，通过控制电动助力转向电机，适时根据不同车速、路况及驾驶员手力调整助力输出。";
    /**
     * The EPS J60 and M1AEV texts replace the acronym with the module's long name. They start
     * identical to each other but stay separate fields.
     */
    private String EPSInforJ60 = "电动助力转向控制器是一种电动助力转向系统，通过控制电动助力转向电机，适时根据不同车速、路况及驾驶员手力调整助力输出。";
    private String EPSInforM1AEV = "电动助力转向控制器是一种电动助力转向系统，通过控制电动助力转向电机，适时根据不同车速、路况及驾驶员手力调整助力输出。";
    private String EPSname = "电动助力转向控制器";
    /**
     * ESP：具备EBD制动力分配和ABS防抱死的所有功能，另在制动过程中，TCS系统通过控制发动机的扭矩，防止车轮打滑；当车辆转向不足或转向过度时，VDC系统通过主动增压，消除侧滑，控制车辆的稳定性。（刹车系统）
     */
    private String ESP = "2";
    private String ESPDetail = "";
    private String ESPInfor = "具备EBD制动力分配和ABS防抱死的所有功能，另在制动过程中，TCS系统通过控制发动机的扭矩，防止车轮打滑；当车辆转向不足或转向过度时，VDC系统通过主动增压，消除侧滑，控制车辆的稳定性。";
    /**
     * All three ESP description fields start with identical text, because this description never
     * names the module by acronym. Changing one through its setter leaves the other two as they
     * were.
     */
    private String ESPInforJ60 = "具备EBD制动力分配和ABS防抱死的所有功能，另在制动过程中，TCS系统通过控制发动机的扭矩，防止车轮打滑；当车辆转向不足或转向过度时，VDC系统通过主动增压，消除侧滑，控制车辆的稳定性。";
    private String ESPInforM1AEV = "具备EBD制动力分配和ABS防抱死的所有功能，另在制动过程中，TCS系统通过控制发动机的扭矩，防止车轮打滑；当车辆转向不足或转向过度时，VDC系统通过主动增压，消除侧滑，控制车辆的稳定性。";
    private String ESPname = "刹车系统控制器";
    /**
     * HCU：整车控制单元是车辆的管理中心，控制车辆的正常运行以及对车辆状态的监控，实现车辆能量回收、网络管理、故障诊断、驱动力矩控制等功能。（混动控制单元）
     */
    private String HCU = "2";
    private String HCUDetail = "";
    /**
     * HCU has only the default description, with no variants.
     */
    private String HCUInfor = "整车控制单元是车辆的管理中心，控制车辆的正常运行以及对车辆状态的监控，实现车辆能量回收、网络管理、故障诊断、驱动力矩控制等功能。";
    private String HCUname = "混动控制单元";
    /**
     * ICM:ICM是实时显示和监控整车运行状态的控制器装置，相当于是整车运行状态的晴雨表。可以实时显示车速、发动机转速、燃油量、发动机水温等驾驶基本信息。反应整车及各控制器的运行状态，对故障及时报警和提醒。（组合仪表）
     */
    private String ICM = "2";
    private String ICMDetail = "";
    private String ICMInfor = "(ICM)是实时显示和监控整车运行状态的控制器装置，相当于是整车运行状态的晴雨表。可以实时显示车速、发动机转速、燃油量、发动机水温等驾驶基本信息。反应整车及各控制器的运行状态，对故障及时报警和提醒。";
    /**
     * The ICM J60 and M1AEV texts start identical, using the long module name as subject.
     */
    private String ICMInforJ60 = "组合仪表模块是实时显示和监控整车运行状态的控制器装置，相当于是整车运行状态的晴雨表。可以实时显示车速、发动机转速、燃油量、发动机水温等驾驶基本信息。反应整车及各控制器的运行状态，对故障及时报警和提醒。";
    private String ICMInforM1AEV = "组合仪表模块是实时显示和监控整车运行状态的控制器装置，相当于是整车运行状态的晴雨表。可以实时显示车速、发动机转速、燃油量、发动机水温等驾驶基本信息。反应整车及各控制器的运行状态，对故障及时报警和提醒。";
    private String ICMname = "组合仪表模块";
    /**
     * IMMO：防盗系统的功能是指：在规定的时间内发动机控制器（ECU)对防盗控制器（IMMO)和转发器按照既定的规则认证成功，汽车即可正常大火，启动。（发动机防盗系统）
     */
    private String IMMO = "2";
    private String IMMODetail = "";
    /**
     * IMMO keeps only this default description.
     */
    private String IMMOInfor = "防盗系统的功能是指：在规定的时间内发动机控制器（ECU)对防盗控制器（IMMO)和转发器按照既定的规则认证成功，汽车即可正常大火，启动。";
    private String IMMOname = "发动机防盗模块";
    /**
     * IPU：电机控制器（IPU）是监控电机的装置，通过检测电机的状态（转矩、转速、温度等）和来自整车控制器的命令，实现对驱动电机的控制。（电机控制器）
     */
    private String IPU = "2";
    private String IPUDetail = "";
    /**
     * IPU keeps only this default description.
     */
    private String IPUInfor = "电机控制器（IPU）是监控电机的装置，通过检测电机的状态（转矩、转速、温度等）和来自整车控制器的命令，实现对驱动电机的控制。";
    private String IPUname = "电机控制器";
    /**
     * MCU:电机控制单元（MCU）是一种控制动力电源与驱动电机之间能量传输的装置。通过接收整车控制器的控制信号后，驱动电机正转、反转，以实现车辆运动，并具备制动能量回收的功能。（电机）
     */
    private String MCU = "2";
    private String MCUDetail = "";
    private String MCUInfor = "电机控制单元（MCU）是一种控制动力电源与驱动电机之间能量传输的装置。通过接收整车控制器的控制信号后，驱动电机正转、反转，以实现车辆运动，并具备制动能量回收的功能。";
    /**
     * Unlike most J60 variants, this is a different description and not a reworded copy of
     * MCUInfor. MCU has no M1AEV field, so only getMCUInfor and getMCUInforJ60 supply its
     * description.
     */
    private String MCUInforJ60 = "电机控制器（MCU）作为电动汽车的核心部件之一，是汽车动力性能的决定性因素。它从整车控制器获取驾驶员动力需求，从动力电池包获得电能，经过自身逆变器的调制，将直流电转换成三相交流电供给驱动电机，使驱动电机输出整车需要的转速和转矩。";
    private String MCUname = "电机控制单元";
    /**
     * PEPS:无钥匙进入，钥匙无需拿出，只要按下门把手上的按钮即可解锁或闭锁车辆；一键式启动，进入车内后，只要智能钥匙在车内，用户按下起动按钮即可起动发动机或是打开电源。（无钥匙进入/启动系统）
     */
    private String PEPS = "2";
    private String PEPSDetail = "";
    /**
     * PEPS keeps only this default description.
     */
    private String PEPSInfor = "无钥匙进入，钥匙无需拿出，只要按下门把手上的按钮即可解锁或闭锁车辆；一键式启动，进入车内后，只要智能钥匙在车内，用户按下起动按钮即可起动发动机或是打开电源。";
    private String PEPSname = "无钥匙进入/启动系统";
    /**
     * RRM：音响控制器（RRM）是一种由主机、显示屏、控制面板等组成的车内信息娱乐系统，实现车内导航、蓝牙电话、收音机、蓝牙音乐、USB音乐等功能。（车内导航）
     */
    private String RRM = "2";
    private String RRMDetail = "";
    /**
     * The RRM J60 and M1AEV variants below drop the acronym from this text and start identical to
     * each other.
     */
    private String RRMInfor = "音响控制器（RRM）是一种由主机、显示屏、控制面板等组成的车内信息娱乐系统，实现车内导航、蓝牙电话、收音机、蓝牙音乐、USB音乐等功能。";
    private String RRMInforJ60 = "音响控制器是一种由主机、显示屏、控制面板等组成的车内信息娱乐系统，实现车内导航、蓝牙电话、收音机、蓝牙音乐、USB音乐等功能。";
    private String RRMInforM1AEV = "音响控制器是一种由主机、显示屏、控制面板等组成的车内信息娱乐系统，实现车内导航、蓝牙电话、收音机、蓝牙音乐、USB音乐等功能。";
    private String RRMname = "音响控制器";
    /**
     * RVM：远程监测模块（RVM）是一种利用移动网络实现数据远程传输的装置。（远程监测模块）
     */
    private String RVM = "2";
    /**
     * RVM has a primary detail and, on the next line, an M16 detail; both start empty and are set
     * separately.
     */
    private String RVMDetail = "";
    private String RVMDetailM16 = "";
    /**
     * The default, J60 and M1AEV RVM texts name a 3G network and list app features, while the R01
     * text further down names a 4G network with the same feature list.
     */
    private String RVMInfor = "远程监测模块（RVM）是一种利用3G网络实现数据远程传输的装置。通过此装置利用手机APP可以实现空调控制、车辆定位、实时数据查看、远程诊断、预约充电的功能。";
    private String RVMInforJ60 = "远程监测模块是一种利用3G网络实现数据远程传输的装置。通过此装置利用手机APP可以实现空调控制、车辆定位、实时数据查看、远程诊断、预约充电的功能。";
    private String RVMInforM1AEV = "远程监测模块是一种利用3G网络实现数据远程传输的装置。通过此装置利用手机APP可以实现空调控制、车辆定位、实时数据查看、远程诊断、预约充电的功能。";
    /**
     * Only RVM has an R01 variant. Its getter and setter sit at the very end of the class, apart
     * from the other RVM accessors.
     */
    private String RVMInforR01 = "远程监测模块是一种利用4G网络实现数据远程传输的装置。通过此装置利用手机APP可以实现空调控制、车辆定位、实时数据查看、远程诊断、预约充电的功能。";
    /**
     * M16 status for RVM, defaulting to "2" and independent of the primary RVM status.
     */
    private String RVMM16 = "2";
    private String RVMname = "远程监测模块";
    /**
     * TCU：变速箱控制器（TCU）是控制车辆自动变速的装置，通过采用计算机和电力电子驱动技术，实现车辆自动变速的功能。（变速箱控制器）
     */
    private String TCU = "2";
    private String TCUDetail = "";
    /**
     * TCU keeps only this default description.
     */
    private String TCUInfor = "变速箱控制器（TCU）是控制车辆自动变速的装置，通过采用计算机和电力电子驱动技术，实现车辆自动变速的功能。";
    private String TCUname = "变速箱控制器";
    /**
     * VCU:车辆控制单元（VCU）能够解析驾驶员的指令（油门、刹车等），响应驾驶员的意图，同时根据整车状态控制电机的驱动模式、电池系统的高压状态、附件系统（制动真空泵，压缩机，DCDC，水泵，风扇等）的工作状态。（整车控制器）
     */
    private String VCU = "2";
    private String VCUDetail = "";
    /**
     * The VCU J60 and M1AEV variants that follow drop the acronym from this text and start
     * identical to each other.
     */
    private String VCUInfor = "车辆控制单元（VCU）能够解析驾驶员的指令（油门、刹车等），响应驾驶员的意图，同时根据整车状态控制电机的驱动模式、电池系统的高压状态、附件系统（制动真空泵，压缩机，DCDC，水泵，风扇等）的工作状态。";
    private String VCUInforJ60 = "车辆控制单元能够解析驾驶员的指令（油门、刹车等），响应驾驶员的意图，同时根据整车状态控制电机的驱动模式、电池系统的高压状态、附件系统（制动真空泵，压缩机，DCDC，水泵，风扇等）的工作状态。";
    private String VCUInforM1AEV = "车辆控制单元能够解析驾驶员的指令（油门、刹车等），响应驾驶员的意图，同时根据整车状态控制电机的驱动模式、电池系统的高压状态、附件系统（制动真空泵，压缩机，DCDC，水泵，风扇等）的工作状态。";
    private String VCUname = "车辆控制单元";
    /**
     * 获取的诊断报文数据
     */
    private int score = 0;
    /**
     * Starts as an empty string and is read and written only through getCt and setCt.
     */
    private String ct = "";


    /**
     * Returns the ABM status, which stays "2" until setABM is called. No getter in this class
     * computes or checks anything; each returns its field as stored, null included.
     */
    public String getABM() {
        return this.ABM;
    }

    /**
     * Returns an empty string unless setABMDetail stored something else.
     */
    public String getABMDetail() {
        return this.ABMDetail;
    }

    public String getABMInfor() {
        return this.ABMInfor;
    }

    public String getABMInforJ60() {
        return this.ABMInforJ60;
    }

    public String getABMInforM1AEV() {
        return this.ABMInforM1AEV;
    }


    public String getABMname() {
        return this.ABMname;
    }


    /**
     * Returns the ACM_H status. Note that the module name contains an underscore, so every ACM_H
     * accessor keeps it as well, for example getACM_HDetail.
     */
    public String getACM_H() {
        return this.ACM_H;
    }

    public String getACM_HDetail() {
        return this.ACM_HDetail;
    }

    public String getACM_HInfor() {
        return this.ACM_HInfor;
    }


    public String getACM_Hname() {
        return this.ACM_Hname;
    }

    public String getBCM() {
        return this.BCM;
    }

    public String getBCMDetail() {
        return this.BCMDetail;
    }

    public String getBCMInfor() {
        return this.BCMInfor;
    }

    public String getBCMInforJ60() {
        return this.BCMInforJ60;
    }

    public String getBCMInforM1AEV() {
        return this.BCMInforM1AEV;
    }

    public String getBCMname() {
        return this.BCMname;
    }

    /**
     * Returns the primary BMS status. The M16 status comes from getBMSM16 and is not derived from
     * this value.
     */
    public String getBMS() {
        return this.BMS;
    }

    public String getBMSDetail() {
        return this.BMSDetail;
    }

    /**
     * Returns the M16 detail for BMS, empty until setBMSDetailM16 is called.
     */
    public String getBMSDetailM16() {
        return this.BMSDetailM16;
    }

    public String getBMSInfor() {
        return this.BMSInfor;
    }

    public String getBMSInforJ60() {
        return this.BMSInforJ60;
    }

    public String getBMSInforM1AEV() {
        return this.BMSInforM1AEV;
    }


    /**
     * Returns the BMS M16 status, "2" by default, whatever the primary BMS status holds.
     */
    public String getBMSM16() {
        return this.BMSM16;
    }

    public String getBMSname() {
        return this.BMSname;
    }

    public String getCLM() {
        return this.CLM;
    }

    public String getCLMDetail() {
        return this.CLMDetail;
    }

    public String getCLMInfor() {
        return this.CLMInfor;
    }

    public String getCLMname() {
        return this.CLMname;
    }

    public String getCM() {
        return this.CM;
    }

    public String getCMDetail() {
        return this.CMDetail;
    }

    public String getCMInfor() {
        return this.CMInfor;
    }

    public String getCMname() {
        return this.CMname;
    }

    /**
     * Returns ct as stored, empty until setCt is called. Its getter sits in alphabetical order
     * among the module getters rather than beside getScore.
     */
    public String getCt() {
        return this.ct;
    }

    public String getDCDC() {
        return this.DCDC;
    }

    public String getDCDCDetail() {
        return this.DCDCDetail;
    }

    public String getDCDCInfor() {
        return this.DCDCInfor;
    }

    public String getDCDCname() {
        return this.DCDCname;
    }

    public String getEMS() {
        return this.EMS;
    }

    public String getEMSDetail() {
        return this.EMSDetail;
    }

    public String getEMSInfor() {
        return this.EMSInfor;
    }

    public String getEMSname() {
        return this.EMSname;
    }


    public String getEPS() {
        return this.EPS;
    }

    public String getEPSDetail() {
        return this.EPSDetail;
    }

    public String getEPSInfor() {
        return this.EPSInfor;
    }

    public String getEPSInforJ60() {
        return this.EPSInforJ60;
    }

    public String getEPSInforM1AEV() {
        return this.EPSInforM1AEV;
    }

    public String getEPSname() {
        return this.EPSname;
    }

    public String getESP() {
        return this.ESP;
    }

    public String getESPDetail() {
        return this.ESPDetail;
    }

    public String getESPInfor() {
        return this.ESPInfor;
    }

    public String getESPInforJ60() {
        return this.ESPInforJ60;
    }

    public String getESPInforM1AEV() {
        return this.ESPInforM1AEV;
    }

    public String getESPname() {
        return this.ESPname;
    }

    public String getHCU() {
        return this.HCU;
    }

    public String getHCUDetail() {
        return this.HCUDetail;
    }

    public String getHCUInfor() {
        return this.HCUInfor;
    }

    public String getHCUname() {
        return this.HCUname;
    }

    /**
     * Returns the ICM status, defaulting to "2" like every other module status here.
     */
    public String getICM() {
        return this.ICM;
    }

    public String getICMDetail() {
        return this.ICMDetail;
    }

    public String getICMInfor() {
        return this.ICMInfor;
    }

    public String getICMInforJ60() {
        return this.ICMInforJ60;
    }

    public String getICMInforM1AEV() {
        return this.ICMInforM1AEV;
    }

    public String getICMname() {
        return this.ICMname;
    }

    public String getIMMO() {
        return this.IMMO;
    }

    public String getIMMODetail() {
        return this.IMMODetail;
    }

    public String getIMMOInfor() {
        return this.IMMOInfor;
    }

    public String getIMMOname() {
        return this.IMMOname;
    }

    public String getIPU() {
        return this.IPU;
    }

    public String getIPUDetail() {
        return this.IPUDetail;
    }

    public String getIPUInfor() {
        return this.IPUInfor;
    }

    public String getIPUname() {
        return this.IPUname;
    }

    public String getMCU() {
        return this.MCU;
    }

    public String getMCUDetail() {
        return this.MCUDetail;
    }

    public String getMCUInfor() {
        return this.MCUInfor;
    }

    /**
     * Returns the distinct MCU J60 description. There is no getMCUInforM1AEV, so a caller looping
     * over M1AEV getters by module must skip MCU.
     */
    public String getMCUInforJ60() {
        return this.MCUInforJ60;
    }

    public String getMCUname() {
        return this.MCUname;
    }

    public String getPEPS() {
        return this.PEPS;
    }

    public String getPEPSDetail() {
        return this.PEPSDetail;
    }

    public String getPEPSInfor() {
        return this.PEPSInfor;
    }


    public String getPEPSname() {
        return this.PEPSname;
    }

    public String getRRM() {
        return this.RRM;
    }

    public String getRRMDetail() {
        return this.RRMDetail;
    }

    public String getRRMInfor() {
        return this.RRMInfor;
    }

    public String getRRMInforJ60() {
        return this.RRMInforJ60;
    }

    public String getRRMInforM1AEV() {
        return this.RRMInforM1AEV;
    }

    public String getRRMname() {
        return this.RRMname;
    }

    public String getRVM() {
        return this.RVM;
    }

    public String getRVMDetail() {
        return this.RVMDetail;
    }

    public String getRVMDetailM16() {
        return this.RVMDetailM16;
    }

    /**
     * Returns the default RVM description. The variant texts come from getRVMInforJ60,
     * getRVMInforM1AEV and getRVMInforR01, and none is chosen automatically.
     */
    public String getRVMInfor() {
        return this.RVMInfor;
    }

    public String getRVMInforJ60() {
        return this.RVMInforJ60;
    }

    public String getRVMInforM1AEV() {
        return this.RVMInforM1AEV;
    }

    /**
     * Returns the RVM M16 status, independent of getRVM.
     */
    public String getRVMM16() {
        return this.RVMM16;
    }

    public String getRVMname() {
        return this.RVMname;
    }

    /**
     * Returns the stored score, 0 for a fresh object.
     */
    public int getScore() {
        return this.score;
    }

    public String getTCU() {
        return this.TCU;
    }

    public String getTCUDetail() {
        return this.TCUDetail;
    }

    public String getTCUInfor() {
        return this.TCUInfor;
    }

    public String getTCUname() {
        return this.TCUname;
    }

    /**
     * Returns the VCU status, "2" until setVCU is called.
     */
    public String getVCU() {
        return this.VCU;
    }

    public String getVCUDetail() {
        return this.VCUDetail;
    }

    public String getVCUInfor() {
        return this.VCUInfor;
    }

    public String getVCUInforJ60() {
        return this.VCUInforJ60;
    }

    public String getVCUInforM1AEV() {
        return this.VCUInforM1AEV;
    }

    public String getVCUname() {
        return this.VCUname;
    }

    /**
     * Overwrites the ABM status with no check. Passing null stores null, and getABM then returns
     * null rather than the "2" default.
     */
    public void setABM(String ABM) {
        this.ABM = ABM;
    }

    /**
     * Stores the ABM detail as given. Calling it again replaces the earlier value rather than
     * appending to it.
     */
    public void setABMDetail(String ABMDetail) {
        this.ABMDetail = ABMDetail;
    }

    /**
     * Replaces the preset ABM description. The J60 and M1AEV variants keep their own text unless
     * their setters are called too.
     */
    public void setABMInfor(String ABMInfor) {
        this.ABMInfor = ABMInfor;
    }

    public void setABMInforJ60(String ABMInforJ60) {
        this.ABMInforJ60 = ABMInforJ60;
    }

    public void setABMInforM1AEV(String ABMInforM1AEV) {
        this.ABMInforM1AEV = ABMInforM1AEV;
    }


    public void setABMname(String ABMname) {
        this.ABMname = ABMname;
    }

    /**
     * Sets the ACM_H status. Like all setters it only assigns, so order of calls does not matter
     * except that the last call wins.
     */
    public void setACM_H(String ACM_H) {
        this.ACM_H = ACM_H;
    }

    public void setACM_HDetail(String ACM_HDetail) {
        this.ACM_HDetail = ACM_HDetail;
    }

    public void setACM_HInfor(String ACM_HInfor) {
        this.ACM_HInfor = ACM_HInfor;
    }

    public void setACM_Hname(String ACM_Hname) {
        this.ACM_Hname = ACM_Hname;
    }

    public void setBCM(String BCM) {
        this.BCM = BCM;
    }

    public void setBCMDetail(String BCMDetail) {
        this.BCMDetail = BCMDetail;
    }

    public void setBCMInfor(String BCMInfor) {
        this.BCMInfor = BCMInfor;
    }

    public void setBCMInforJ60(String BCMInforJ60) {
        this.BCMInforJ60 = BCMInforJ60;
    }

    public void setBCMInforM1AEV(String BCMInforM1AEV) {
        this.BCMInforM1AEV = BCMInforM1AEV;
    }

    public void setBCMname(String BCMname) {
        this.BCMname = BCMname;
    }

    /**
     * Sets only the primary BMS status. setBMSM16 must be called separately to change the M16
     * status.
     */
    public void setBMS(String BMS) {
        this.BMS = BMS;
    }

    public void setBMSDetail(String BMSDetail) {
        this.BMSDetail = BMSDetail;
    }

    /**
     * Stores the BMS M16 detail, leaving BMSDetail unchanged.
     */
    public void setBMSDetailM16(String BMSDetailM16) {
        this.BMSDetailM16 = BMSDetailM16;
    }

    public void setBMSInfor(String BMSInfor) {
        this.BMSInfor = BMSInfor;
    }

    public void setBMSInforJ60(String BMSInforJ60) {
        this.BMSInforJ60 = BMSInforJ60;
    }

    public void setBMSInforM1AEV(String BMSInforM1AEV) {
        this.BMSInforM1AEV = BMSInforM1AEV;
    }

    /**
     * Sets the BMS M16 status. For example, after setBMS("0") and no call here, getBMSM16 still
     * returns "2".
     */
    public void setBMSM16(String BMSM16) {
        this.BMSM16 = BMSM16;
    }

    public void setBMSname(String BMSname) {
        this.BMSname = BMSname;
    }

    public void setCLM(String CLM) {
        this.CLM = CLM;
    }

    public void setCLMDetail(String CLMDetail) {
        this.CLMDetail = CLMDetail;
    }

    public void setCLMInfor(String CLMInfor) {
        this.CLMInfor = CLMInfor;
    }

    public void setCLMname(String CLMname) {
        this.CLMname = CLMname;
    }

    public void setCM(String CM) {
        this.CM = CM;
    }

    public void setCMDetail(String CMDetail) {
        this.CMDetail = CMDetail;
    }

    public void setCMInfor(String CMInfor) {
        this.CMInfor = CMInfor;
    }

    public void setCMname(String CMname) {
        this.CMname = CMname;
    }

    /**
     * Stores ct as given, with no trimming or null check.
     */
    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setDCDC(String DCDC) {
        this.DCDC = DCDC;
    }

    public void setDCDCDetail(String DCDCDetail) {
        this.DCDCDetail = DCDCDetail;
    }

    public void setDCDCInfor(String DCDCInfor) {
        this.DCDCInfor = DCDCInfor;
    }

    public void setDCDCname(String DCDCname) {
        this.DCDCname = DCDCname;
    }

    public void setEMS(String EMS) {
        this.EMS = EMS;
    }

    public void setEMSDetail(String EMSDetail) {
        this.EMSDetail = EMSDetail;
    }

    public void setEMSInfor(String EMSInfor) {
        this.EMSInfor = EMSInfor;
    }

    public void setEMSname(String EMSname) {
        this.EMSname = EMSname;
    }


    public void setEPS(String EPS) {
        this.EPS = EPS;
    }

    public void setEPSDetail(String EPSDetail) {
        this.EPSDetail = EPSDetail;
    }

    public void setEPSInfor(String EPSInfor) {
        this.EPSInfor = EPSInfor;
    }

    public void setEPSInforJ60(String EPSInforJ60) {
        this.EPSInforJ60 = EPSInforJ60;
    }

    public void setEPSInforM1AEV(String EPSInforM1AEV) {
        this.EPSInforM1AEV = EPSInforM1AEV;
    }

    public void setEPSname(String EPSname) {
        this.EPSname = EPSname;
    }

    public void setESP(String ESP) {
        this.ESP = ESP;
    }

    public void setESPDetail(String ESPDetail) {
        this.ESPDetail = ESPDetail;
    }

    public void setESPInfor(String ESPInfor) {
        this.ESPInfor = ESPInfor;
    }

    public void setESPInforJ60(String ESPInforJ60) {
        this.ESPInforJ60 = ESPInforJ60;
    }

    public void setESPInforM1AEV(String ESPInforM1AEV) {
        this.ESPInforM1AEV = ESPInforM1AEV;
    }

    public void setESPname(String ESPname) {
        this.ESPname = ESPname;
    }

    public void setHCU(String HCU) {
        this.HCU = HCU;
    }

    public void setHCUDetail(String HCUDetail) {
        this.HCUDetail = HCUDetail;
    }

    public void setHCUInfor(String HCUInfor) {
        this.HCUInfor = HCUInfor;
    }

    public void setHCUname(String HCUname) {
        this.HCUname = HCUname;
    }

    public void setICM(String ICM) {
        this.ICM = ICM;
    }

    public void setICMDetail(String ICMDetail) {
        this.ICMDetail = ICMDetail;
    }

    public void setICMInfor(String ICMInfor) {
        this.ICMInfor = ICMInfor;
    }

    public void setICMInforJ60(String ICMInforJ60) {
        this.ICMInforJ60 = ICMInforJ60;
    }

    public void setICMInforM1AEV(String ICMInforM1AEV) {
        this.ICMInforM1AEV = ICMInforM1AEV;
    }

    public void setICMname(String ICMname) {
        this.ICMname = ICMname;
    }

    public void setIMMO(String IMMO) {
        this.IMMO = IMMO;
    }

    public void setIMMODetail(String IMMODetail) {
        this.IMMODetail = IMMODetail;
    }

    public void setIMMOInfor(String IMMOInfor) {
        this.IMMOInfor = IMMOInfor;
    }

    public void setIMMOname(String IMMOname) {
        this.IMMOname = IMMOname;
    }

    public void setIPU(String IPU) {
        this.IPU = IPU;
    }

    public void setIPUDetail(String IPUDetail) {
        this.IPUDetail = IPUDetail;
    }

    public void setIPUInfor(String IPUInfor) {
        this.IPUInfor = IPUInfor;
    }

    public void setIPUname(String IPUname) {
        this.IPUname = IPUname;
    }

    /**
     * Sets the MCU status. MCU has only a default and a J60 description to pair with it.
     */
    public void setMCU(String MCU) {
        this.MCU = MCU;
    }

    public void setMCUDetail(String MCUDetail) {
        this.MCUDetail = MCUDetail;
    }

    public void setMCUInfor(String MCUInfor) {
        this.MCUInfor = MCUInfor;
    }

    /**
     * Replaces the MCU J60 description. There is no M1AEV counterpart to keep in step.
     */
    public void setMCUInforJ60(String MCUInforJ60) {
        this.MCUInforJ60 = MCUInforJ60;
    }

    public void setMCUname(String MCUname) {
        this.MCUname = MCUname;
    }

    public void setPEPS(String PEPS) {
        this.PEPS = PEPS;
    }

    public void setPEPSDetail(String PEPSDetail) {
        this.PEPSDetail = PEPSDetail;
    }

    public void setPEPSInfor(String PEPSInfor) {
        this.PEPSInfor = PEPSInfor;
    }


    public void setPEPSname(String PEPSname) {
        this.PEPSname = PEPSname;
    }

    public void setRRM(String RRM) {
        this.RRM = RRM;
    }

    public void setRRMDetail(String RRMDetail) {
        this.RRMDetail = RRMDetail;
    }

    public void setRRMInfor(String RRMInfor) {
        this.RRMInfor = RRMInfor;
    }

    public void setRRMInforJ60(String RRMInforJ60) {
        this.RRMInforJ60 = RRMInforJ60;
    }

    public void setRRMInforM1AEV(String RRMInforM1AEV) {
        this.RRMInforM1AEV = RRMInforM1AEV;
    }

    public void setRRMname(String RRMname) {
        this.RRMname = RRMname;
    }

    /**
     * Sets the primary RVM status; the M16 status is set through setRVMM16.
     */
    public void setRVM(String RVM) {
        this.RVM = RVM;
    }

    public void setRVMDetail(String RVMDetail) {
        this.RVMDetail = RVMDetail;
    }

    /**
     * Stores the RVM M16 detail, separate from RVMDetail.
     */
    public void setRVMDetailM16(String RVMDetailM16) {
        this.RVMDetailM16 = RVMDetailM16;
    }

    public void setRVMInfor(String RVMInfor) {
        this.RVMInfor = RVMInfor;
    }

    public void setRVMInforJ60(String RVMInforJ60) {
        this.RVMInforJ60 = RVMInforJ60;
    }

    public void setRVMInforM1AEV(String RVMInforM1AEV) {
        this.RVMInforM1AEV = RVMInforM1AEV;
    }

    /**
     * Sets the RVM M16 status, leaving RVM untouched.
     */
    public void setRVMM16(String RVMM16) {
        this.RVMM16 = RVMM16;
    }

    public void setRVMname(String RVMname) {
        this.RVMname = RVMname;
    }

    /**
     * Stores the score as is. The class never clamps it or combines it with module statuses.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public void setTCU(String TCU) {
        this.TCU = TCU;
    }

    public void setTCUDetail(String TCUDetail) {
        this.TCUDetail = TCUDetail;
    }

    public void setTCUInfor(String TCUInfor) {
        this.TCUInfor = TCUInfor;
    }

    public void setTCUname(String TCUname) {
        this.TCUname = TCUname;
    }

    /**
     * Sets the VCU status with no check on the value.
     */
    public void setVCU(String VCU) {
        this.VCU = VCU;
    }

    public void setVCUDetail(String VCUDetail) {
        this.VCUDetail = VCUDetail;
    }

    public void setVCUInfor(String VCUInfor) {
        this.VCUInfor = VCUInfor;
    }

    public void setVCUInforJ60(String VCUInforJ60) {
        this.VCUInforJ60 = VCUInforJ60;
    }


    public void setVCUInforM1AEV(String VCUInforM1AEV) {
        this.VCUInforM1AEV = VCUInforM1AEV;
    }

    public void setVCUname(String VCUname) {
        this.VCUname = VCUname;
    }

    /**
     * Returns the R01 RVM description, which mentions a 4G network where the other RVM texts
     * mention 3G.
     */
    public String getRVMInforR01() {
        return RVMInforR01;
    }

    /**
     * Replaces the R01 RVM description without affecting the other RVM description fields.
     */
    public void setRVMInforR01(String RVMInforR01) {
        this.RVMInforR01 = RVMInforR01;
    }
}
