/*
 * Holds a read-only integer status code and message; the no-argument form gives code -1 and an
 * empty message.
 */
package testspeed.inter.meganmanagerspeed;

public class StatusInfo {
    private int code;
    private String message;

    public StatusInfo(int code, String message){
        this.code = code;
        this.message = message;
    }

    public StatusInfo(){
        this.code = -1;
        this.message = "";
    }

    public int getCode(){
        return this.code;
    }

    public String getMessage(){
        return this.message;
    }
}
