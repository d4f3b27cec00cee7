package com.bixolon.androidforq300.printer;

import com.bixolon.androidforq300.utilities.BXLUtility;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One frame laid out as STX(0x02) | frameNo | dataLen | data | crc | ETX(0x03). In data packets
 * the first two data bytes carry the total length, low byte first.
 */
public class BxlNFCPacket {

    public static byte[] NFC_PROTOCOL_STX      = { (byte) 0x02 } ;  // start byte

    private byte[] _stx                 = new byte[1] ;
    private byte[] _frameNo             = new byte[1] ;
    private byte[] _dataLen             = new byte[1] ;
    private byte[] _totalDataLen		= new byte[2] ;
    private byte[] _data                = null ;
    private byte[] _crc                 = new byte[1] ;
    private byte[] _etx                 = new byte[1] ;

    private Boolean _isOK               = false ;
    private byte[] _result              = null ;
    private Boolean _isSendPacket       = true ;
    private Boolean _isIncludedNAK		= false ;
    private Boolean _isEnoughLength		= false ;
    private Boolean _isFinishPacket		= true ;

    /**
     * BxlNFCPacket 생성자
     * - 데이터 전송용 패킷 생성
     * @param int frameNo 프록시 패킷 넘버
     * 		  byte[] targetData 전송할 데이터
     * 		  int totalDataLen 전체 데이터 길이
     */

    public BxlNFCPacket( Boolean isSend, int frameNo, byte[] targetData, int totalDataLen ) {
        _stx[0]         = (byte) 0x02 ;
        _frameNo[0]     = (byte) frameNo ;

        ByteBuffer tempBuffer = null ;
        // The buffer is always two bytes longer than targetData. If the length prefix is skipped,
        // the last two bytes stay zero, so an empty targetData gives _data = {0x00, 0x00}.
        tempBuffer = ByteBuffer.allocate( targetData.length + 2 ) ;

        // Payloads under 50 bytes are sent whole, so the caller's total is replaced by their own
        // length.
        if(targetData.length < 50)
        	totalDataLen = targetData.length;
        
        if(totalDataLen > 0 )
        {
	        // Little-endian, so 300 (0x012C) is stored as 0x2C, 0x01.
	        _totalDataLen[0] = (byte) totalDataLen;
	        _totalDataLen[1] = (byte) ((totalDataLen >> 8) & 0xff);
	        
	        tempBuffer.put(BXLUtility.copyOfRange(_totalDataLen, 0, _totalDataLen.length)) ;
        }
        
        tempBuffer.put(BXLUtility.copyOfRange(targetData, 0, targetData.length)) ;
        _data = tempBuffer.array() ;        
        
        // Only the low byte is kept. A 100-byte chunk gives _data of 102 bytes and dataLen 0x66.
        _dataLen[0] = (byte) _data.length ;
        
        // This must follow the _data and _dataLen assignments, because the sum covers both.
        _crc[0]         = calculateCrc() ;
        _etx[0]         = (byte) 0x03 ;

        _isSendPacket = isSend ;
        
        // False means more chunks follow, because the stated total exceeds this chunk.
        if(totalDataLen > targetData.length)
        {
        	_isFinishPacket = false;
        }
        else
        {
        	_isFinishPacket = true;
        }
        
    }

    /**
     * BxlNFCPacket 생성자
     * - Ack전송용 데이터 생성
     * @param byte[] frameNo 프록시 패킷 넘버
     */
    public BxlNFCPacket( Boolean isSend, byte[] frameNo, Boolean isAck ) {
        _stx[0]         = (byte) 0x02 ;
        _frameNo[0]     = frameNo[0] ;


        _dataLen[0]     = (byte) 1;
        _data           = new byte[1] ;
        // 0x06 is ACK and 0x15 is NAK. With frameNo 0x05, an ACK goes out as 02 05 01 06 0C 03,
        // where crc = 0x05+0x01+0x06.
        _data[0]        = (byte) ( isAck ? 0x06 : 0x15 ) ;
        // The zero total length is not part of _data, so it never reaches getFullPacket.
        _totalDataLen[0] = (byte) 0;
        _totalDataLen[1] = (byte) 0;

        _crc[0]         = calculateCrc() ;
        _etx[0]         = (byte) 0x03 ;

        _isSendPacket   = isSend ;
    }

    /**
     * BxlNFCPacket 생성자
     * - 수신 패킷 데이터 생성
     * @param byte[] orgPacket 전송한 패킷
     * 		  byte[] result 수신받은 패킷
     */
    public BxlNFCPacket( Boolean isSend, byte[] orgPacket, byte[] result ) {
        int nPos = 0 ;
        if ( result != null ) {
            _result = BXLUtility.copyOfRange(result, 0, result.length) ;
        }

        _isSendPacket = isSend ;

        // Null or shorter input leaves _data null; getDataLength then reports 0.
        if ( orgPacket != null && orgPacket.length > 4 ) {
            _stx[0]     = orgPacket[nPos++] ;
            _frameNo[0] = orgPacket[nPos++] ;
            _dataLen[0] = orgPacket[nPos++] ;
            
            int nDataLen = _dataLen[0] & 0xff ;

            // data starts at the total length field
            _totalDataLen[0] = orgPacket[nPos] ;
            _totalDataLen[1] = orgPacket[4] ;
                                    
            int nTotalDataLen = (( (_totalDataLen[1] & 0xff)<<8)+(_totalDataLen[0] & 0xff) ) ;

            // dataLen includes the two length bytes. A last chunk of n bytes therefore has total n
            // and dataLen n+2, and counts as finished.
            if(nTotalDataLen > nDataLen)
            	_isFinishPacket = false;
            else
            	_isFinishPacket = true;
            
            // The packet needs 3 header bytes plus crc and etx around the data. For 02 07 03 03 00
            // 41 4E 03: 8 - 5 >= 3, data is 03 00 41, and crc = 0x07+0x03+0x03+0x00+0x41 = 0x4E.
            if((orgPacket.length - 3 - 2) >= nDataLen)
            {
            	_isEnoughLength = true;
            	
                _data       = BXLUtility.copyOfRange( orgPacket, nPos, nPos+(nDataLen ) ) ;
	            nPos        += (nDataLen) ;
	
	            _crc[0]     = orgPacket[nPos++] ;
	            _etx[0]     = orgPacket[nPos++] ;
	
	            // Success needs both a matching checksum and 0x1a as the first byte of the reply.
	            if ( _crc[0] == calculateCrc() && _result != null && _result[0] == (byte) 0x1a ) {
		        	_isOK = true ;
		        }
                // For received packets, any first data byte other than 0x06 or 0x86 is reported as
                // NAK.
                if(!_isSendPacket && _data[0] != (byte) 0x06 && _data[0] != (byte)0x86)
                	_isIncludedNAK = true;                    
            }  
            else
            {
            	_isEnoughLength = false;
            }            
        }
    }

    /**
     * FrameNo 주소 리턴
     * @param 없음
     * @return FrameNo의 주소
     */
    public byte[] getFrameNo() {
        // Returns the field itself. Writing through it changes the frame number but not the stored
        // crc.
        return _frameNo ;
    }

    /**
     * FullPacket byte[] 형태로 리턴
     * @param 없음
     * @return Packet byte[] 형태
     */
    public byte[] getFullPacket() {
        ByteBuffer tempBuffer = null ;
        tempBuffer = ByteBuffer.allocate( _stx.length + _frameNo.length + _dataLen.length + _data.length + _crc.length + _etx.length ) ;
        tempBuffer.put( _stx ) ;
        tempBuffer.put( _frameNo ) ;
        tempBuffer.put( _dataLen ) ;
        tempBuffer.put( _data ) ;
        tempBuffer.put( _crc ) ;
        tempBuffer.put( _etx ) ;

        return tempBuffer.array() ;
    }

    /**
     * 수신 패킷 데이터 적용
     * @param byte[] result 수신 패킷 데이터
     */
    public void setResult( byte[] result ) {
        if ( result != null ) {
            _result = BXLUtility.copyOfRange(result, 0, result.length) ;

            // Only the checksum is compared here. The first result byte is not tested for 0x1a as
            // it is in the parsing constructor.
            if ( _crc[0] == calculateCrc() ) {
		        _isOK = true ;
            }
        }
    }

    /**
     * 전송 송신 패킷 여부 리턴
     * @param 없음
     * @return 송신 패킷 : true , 수신 패킷 : false
     */
    public Boolean isSendPacket() {
        return _isSendPacket ;
    }

    /**
     * 성공 여부 리턴
     * @param 없음
     * @return 성공 여부
     */
    public Boolean isSuccess() {
        return _isOK ;
    }

    /**
     * Finish Packet 여부 리턴
     * @param 없음
     * @return Finish Packet 여부
     */
    public Boolean isFinishPacket() {
        return _isFinishPacket ;
    }
    
    /**
     * 수신 패킷 길이 충분 여부 리턴
     * @param 없음
     * @return 수신받은패킷의 길이가 충분한지 여부( 부족시 false 리턴)
     */
    public Boolean isEnoughLength(){
    	return _isEnoughLength;
    }

    /**
     * 데이터 길이 리턴
     * @param 없음
     * @return 데이터 길이
     */
    public int getDataLength() {
        return ( _data == null ) ? 0 : _data.length ;
    }

    /**
     * 패킷 정보 문자열 리턴
     * @param 없음
     * @return 패킷 정보 문자열
     */
    public String getDescription() {
        String strDescription = "" ;

        if ( _isSendPacket ) {
            strDescription = "[S-->]" ;
        } else {
            strDescription = "[<--R]" ;
        }

        if ( _data != null ) {
            strDescription += "data(" + _data.length + "):" + BXLUtility.toHexString(_data) ;
        } else {
            strDescription += "data(0): (null)" ;
        }
        return strDescription ;
    }

    /**
     * 패킷 정보 검출
     * @param 없음
     * @return 패킷 정보 ArrayList<String> 형태로 리턴
     */
    public ArrayList<String> getDescriptionDetail() {
        ArrayList<String> descriptionDetail = new ArrayList<String>() ;

        descriptionDetail.add( "stx:" 		+ BXLUtility.toHexString(_stx)) ;
        descriptionDetail.add( "frameNo:" 	+ BXLUtility.toHexString(_frameNo)) ;
        descriptionDetail.add( "dataLen:" 	+ BXLUtility.toHexString(_dataLen)) ;
        descriptionDetail.add( "totalLen:" 	+ BXLUtility.toHexString(_totalDataLen)) ;
        descriptionDetail.add( "data:" 		+ (_data == null ? "(null)" : BXLUtility.toHexString(_data))) ;
        descriptionDetail.add( "crc:" 		+ BXLUtility.toHexString(_crc)) ;
        descriptionDetail.add( "etx:" 		+ BXLUtility.toHexString(_etx)) ;
        if ( !_isSendPacket ) {
        	descriptionDetail.add( "ackResult :" 	+ ( ( _isIncludedNAK ) ? "NAK" : "ACK" ) ) ;
        }
        descriptionDetail.add( "_isFinishPacket:" + _isFinishPacket ) ;
        descriptionDetail.add( "isEnoughLength:" + _isEnoughLength ) ;
        descriptionDetail.add( "result:" 	+ BXLUtility.toHexString(_result)) ;

        return descriptionDetail ;
    }

    /**
     * CRC 계산
     * @param 없음
     * @return 계산된 CRC 값 리턴
     */
    private byte calculateCrc() {
        // A byte sum wrapping modulo 256 over frameNo, dataLen and data. STX and ETX are not
        // included.
        byte result = 0 ;
        int nPos    = 0 ;

        for ( nPos=0;nPos<_frameNo.length; nPos++ ) {
            result += _frameNo[nPos] ;
        }

        for ( nPos=0;nPos<_dataLen.length; nPos++ ) {
            result += _dataLen[nPos] ;
        }

        for ( nPos=0;nPos<_data.length; nPos++ ) {
            result += _data[nPos] ;
        }

        result &= 0xff ;
        return result ;
    }

    /**
     * CRC 계산
     * @param byte[]
     * @return 계산된 CRC 값 리턴
     */
    private byte calculateCrc( byte[] targetData ) {
        byte result = 0 ;
        int nPos = 0 ;

        for ( nPos=0; nPos<targetData.length; nPos++ ) {
        	result += targetData[nPos] ;
        }

        return result ;
    }
}
