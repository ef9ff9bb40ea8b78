// Stand-in for the decoder SDK (com.ixnovia.avstream): the audio track, which the app only creates.

package com.ixnovia.avstream;

public class AuTrack {
}
