package com.ralrelio.matchinggameanimals;

// marker base class without members
public abstract class AbstractMarker {
   
}
