package beidanci.api.model;

/**
 * The data of the game hall.
 */
public class GetGameHallDataResult implements java.io.Serializable {

    public GetGameHallDataResult() {
    }
}
