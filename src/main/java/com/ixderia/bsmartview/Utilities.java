/*
 * Static helpers that parse hex text, pad strings, split around a marker, reformat a
 * space-separated title and convert between camera counts, bit flags and set-bit positions. No
 * state is shared; each method works only on its arguments.
 */
package com.ixderia.bsmartview;

public class Utilities {
	public final static int PADDING_STYLE_PREFIX=0;
	public final static int PADDING_STYLE_SUBFIX=1;
	
	public Utilities()
	{
		
	}
	
	/**
	 * Left-pads target with '0' to eight hex digits, then adds four two-digit bytes shifted into
	 * place, so "1A2" becomes "000001A2" and returns 418; longer input is read only up to its
	 * first eight characters.
	 */
	public static int HexNumbericStringToInteger(String target)
	{
		int returnValue=0;
		int divideNumber=0;
		
		String convertTarget=new String();
		for(int i=target.length();i<8;i++)
		{
			convertTarget+="0";
		}
		
		convertTarget+=target;
		
		for(int i=0;i<4;i++)
		{
			divideNumber=Integer.parseInt(convertTarget.substring(i*2,(i+1)*2),16);
			divideNumber=divideNumber<<(3-i)*8;
			returnValue+=divideNumber;
		}
		
		return returnValue;
	}
		
	public static String String2PadString(String target,char padCharacter,int length,int paddingType)
	{
		int targetLength=target.length();
		// When length is not above target's length this is zero or negative, so no padding is
		// added.
		int paddingCount=length-targetLength;
		String padString="";
		String returnedString="";
		
		for(int i=0;i<paddingCount;i++)
		{
			padString+=padCharacter;
		}
		
		if(paddingType==PADDING_STYLE_PREFIX)
		{
			padString+=target;
		}
		else if(paddingType==PADDING_STYLE_SUBFIX)
		{
			padString=target+padString;
		}
		
		returnedString=padString;
		
		return returnedString;
	}
	
	public static String Byte2String(byte[] target)
	{
		return new String(target);
	}
	
	public static String getCharacterLeft(String target,String point)
	{
		int pointIndex=target.indexOf(point);
		// If point is absent, indexOf gives -1 and substring throws.
		return target.substring(0,pointIndex);
	}
	
	public static String getCharacterRight(String target,String point)
	{
		int pointIndex=target.indexOf(point);
		
		// Only one character past the start of point is skipped, so a longer point leaves its tail
		// in the result.
		return target.substring(pointIndex+1,target.length());
	}
	
	/**
	 * Needs two spaces and at least twelve digits after the second, e.g. "A B 112233445566"
	 * becomes "A, B 11/22/33 44:55:66".
	 */
	public static String convSaveImageTitleFormat(String source)
	{
		String returnValue="";
		
		int index=source.indexOf(" ");
		int oldIndex=0;
		String DVRName=source.substring(oldIndex,index);
		oldIndex=index+1;
		index=source.indexOf(" ",oldIndex);
		String CameraName=source.substring(oldIndex,index);
		oldIndex=index+1;
		index=source.length();
		String dateTime=source.substring(oldIndex,index);
			
		returnValue+=DVRName+", ";
		returnValue+=CameraName;
		returnValue+=" ";
		
		index=0;
		returnValue+=dateTime.substring(index,index+2)+"/";
		index=index+2;
		returnValue+=dateTime.substring(index,index+2)+"/";
		index=index+2;
		returnValue+=dateTime.substring(index,index+2)+" ";
		index=index+2;
		returnValue+=dateTime.substring(index,index+2)+":";
		index=index+2;
		returnValue+=dateTime.substring(index,index+2)+":";
		index=index+2;
		returnValue+=dateTime.substring(index,index+2);
		
		return returnValue;
	}
	
	public static int convAllCameraFlag(int maxCamera)
	{
		int allCameraFlag=0;
		
		for(int i=0;i<maxCamera;i++)
		{
			// For maxCamera 4 the bits 0 to 3 are set, giving 15.
			allCameraFlag|=1<<i;
		}
		
		return allCameraFlag;
	}

	public static int[] convCameraFlagToNumber(int flag)
	{
		int[] result=new int[4];
		int resultCount=0;
		
		// Set-bit positions are stored lowest first, at most four; unused slots stay 0, so flag 10
		// gives {1,3,0,0}.
		for(long i=0;i<32;i++) {
			if ((flag >>> i) % 2 == 1) {
				result[resultCount++] = (int) i;
			}
			if(resultCount==4 || flag==0) break;
		}
		
		return result;
	}
	
	public static int[] convCameraFlagToNumber16(int flag)
	{
		int[] result=new int[16];
		int resultCount=0;
		
		for(long i=0;i<32;i++) {
			if ((flag >>> i) % 2 == 1) {
				result[resultCount++] = (int) i;
			}
			if(resultCount==16 || flag==0) break;
		}
		
		return result;
	}
}
