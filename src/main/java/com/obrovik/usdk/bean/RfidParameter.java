/*
 * Plain holder of RFID reader settings kept in public fields with no logic of its own, so any
 * caller can read or overwrite each value directly.
 */
package com.obrovik.usdk.bean;

public class RfidParameter
{
  /**
   * Each numeric field except MaskLen starts at -100; MaskLen starts at 0, and the two mask arrays
   * start null.
   */
  public byte   		ComAddr=-100;
  public int 			IvtType=-100;
  public int 			Memory=-100;
  public String		Password="00000000";
  public int 			WordPtr=-100;
  public int 			Length=-100;
  public int 			Session=-100;
  public int 			QValue=-100;
  public int 			ScanTime=-100;

  public int 			Antenna=-100;

  public int 			Interval=-100;
  public byte 		MaskMem=-100;
  public byte[] 		MaskAdr=null;
  public byte 		MaskLen=0;
  public byte[]		MaskData=null;
  public int			dwellTime=-100;
  public int			TxoffTime=-100;
  public int			Profile=-100;
  public int             Target = -100;


  public RfidParameter()
    {

    }

}
