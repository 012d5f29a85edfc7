[playlist]
NumberOfEntries=1
File1=http://stream.harbourjazz.example:8000/stream
Title1=Quay Stage - Direct
Length1=-1
Version=2
